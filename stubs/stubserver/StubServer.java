// Stand-in for the app's server (which commands the trackers and cannot be had): a small HTTP
// server on this machine that serves the paths the request classes name, keeps what it is given
// and answers from it. Start: StubServer [port] [account:password:role ...]
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** One path's handler: the form parameters (or the JSON body) in, the reply object out. */
    public interface Api {
        Object handle(Map<String, String> params, String body) throws Exception;
    }

    public static final int DEFAULT_PORT = 8089;
    static final Gson GSON = new Gson();

    private final Map<String, Api> mApis = new ConcurrentHashMap<>();
    private HttpServer mServer;

    public final UserApi users = new UserApi(this);
    public final OrderApi orders = new OrderApi(this);
    public final RecordApi records = new RecordApi(this);
    public final MsgApi msg = new MsgApi(this);

    public void on(String path, Api api) {
        mApis.put(path.toLowerCase(), api);
    }

    public StubServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String body = read(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/json")) {
            parseForm(body, params);
        }
        Api api = mApis.get(path.toLowerCase());
        int status = 200;
        String reply;
        if (api == null) {
            status = 404;
            reply = "no such path: " + path;
        } else {
            try {
                Object result = api.handle(params, body);
                reply = result instanceof String ? (String) result : GSON.toJson(result);
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A reply with IsSuccess and Message, the common part of the server's answers. */
    static Map<String, Object> reply(boolean success, String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("IsSuccess", success);
        reply.put("Message", message);
        return reply;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":");
            server.users.add(user[0], user[1], user.length > 2 ? user[2] : "user");
        }
        server.start(port);
        System.out.println("stub server on 127.0.0.1:" + port);
    }
}
