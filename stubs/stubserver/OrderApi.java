// Stand-in server part: the commands each terminal takes, and the commands sent to them.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderApi {
    private final StubServer mServer;
    private final Map<Long, List<Map<String, String>>> mOrders = new ConcurrentHashMap<>();
    /** The JSON bodies of the accepted commands, in the order they came. */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    OrderApi(StubServer server) {
        mServer = server;
        server.on("api/SendOrder/GetOrderList", new StubServer.Api() {
            @Override
            public Object handle(Map<String, String> params, String body) {
                if (!loggedIn(params.get("Account"), params.get("password"))) {
                    return StubServer.reply(false, "wrong account or password");
                }
                List<Map<String, String>> orders = mOrders.get(Long.parseLong(params.get("terid")));
                return orders == null ? new ArrayList<Map<String, String>>() : orders;
            }
        });
        server.on("api/SendOrder/PostOrder", new StubServer.Api() {
            @Override
            public Object handle(Map<String, String> params, String body) {
                JsonObject order = StubServer.GSON.fromJson(body, JsonObject.class);
                if (!loggedIn(order.get("account").getAsString(), order.get("password").getAsString())) {
                    return StubServer.reply(false, "wrong account or password");
                }
                if (find(order.get("terId").getAsLong(), order.get("orderCode").getAsString()) == null) {
                    return StubServer.reply(false, "unknown command for this terminal");
                }
                sent.add(body);
                return StubServer.reply(true, "");
            }
        });
    }

    /** Adds a command that the terminal takes. */
    public synchronized void addOrder(long terId, String orderCode, String orderName, String orderValue) {
        Map<String, String> order = new HashMap<>();
        order.put("OrderCode", orderCode);
        order.put("OrderName", orderName);
        order.put("OrderValue", orderValue);
        List<Map<String, String>> orders = mOrders.get(terId);
        if (orders == null) {
            orders = new CopyOnWriteArrayList<>();
            mOrders.put(terId, orders);
        }
        orders.add(order);
    }

    private Map<String, String> find(long terId, String orderCode) {
        List<Map<String, String>> orders = mOrders.get(terId);
        for (Map<String, String> order : orders == null ? new ArrayList<Map<String, String>>() : orders) {
            if (order.get("OrderCode").equals(orderCode)) {
                return order;
            }
        }
        return null;
    }

    private boolean loggedIn(String account, String passwordMd5) {
        return Boolean.TRUE.equals(mServer.users.login(account, passwordMd5).get("IsSuccess"));
    }
}
