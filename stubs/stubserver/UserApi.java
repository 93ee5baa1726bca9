// Stand-in server part: the users, and the login path that the user component asks.
package stubserver;

import cn.zalvotec.base.utils.Md5Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {
    private final Map<String, String[]> mUsers = new ConcurrentHashMap<>();

    UserApi(StubServer server) {
        server.on("api/User/Login", new StubServer.Api() {
            @Override
            public Object handle(Map<String, String> params, String body) {
                return login(params.get("Account"), params.get("password"));
            }
        });
    }

    /** Keeps a user; a new account's UserId is its number in the order of adding, from 1, and an account added again keeps its own. */
    public synchronized String add(String account, String password, String role) {
        String[] existing = mUsers.get(account);
        String userId = existing != null ? existing[1] : String.valueOf(mUsers.size() + 1);
        mUsers.put(account, new String[]{password, userId, role});
        return userId;
    }

    Map<String, Object> login(String account, String passwordMd5) {
        String[] user = account == null ? null : mUsers.get(account);
        if (user == null || !Md5Util.encode(user[0]).equals(passwordMd5)) {
            return StubServer.reply(false, "wrong account or password");
        }
        Map<String, Object> reply = StubServer.reply(true, "");
        reply.put("Account", account);
        reply.put("UserId", user[1]);
        reply.put("Role", user[2]);
        return reply;
    }
}
