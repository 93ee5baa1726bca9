package stubserver;

import android.net.Uri;

import com.telvovex.posonline.steelmate.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in server in-process, on the port of the app's base_url, for one test.
 */
public class ServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        server = new StubServer().start(port);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
