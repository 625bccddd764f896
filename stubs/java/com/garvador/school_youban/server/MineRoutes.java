// Part of the backend replacement (see YBServer): the user's goods and data orders and the
// customer service contacts, seeded from server/mine.json.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.garvador.school_youban.server.UserRoutes.num;

final class MineRoutes {
    private MineRoutes() {}

    static void register(YBServer s) {
        JsonObject mine = YBServer.load("mine.json").getAsJsonObject();
        s.data().getAsJsonArray("orders").addAll(mine.getAsJsonArray("orders"));
        // the user's orders, newest first; one order when orderId is given
        s.route("getMyOrders", q -> {
            int uid = num(UserRoutes.user(s, q, "userId"), "userId");
            int id = q.getOrDefault("orderId", "").isEmpty() ? 0 : YBServer.intParam(q, "orderId");
            JsonArray orders = s.data().getAsJsonArray("orders"), out = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject o = orders.get(i).getAsJsonObject();
                if (num(o, "userId") == uid && (id == 0 || num(o, "id") == id)) out.add(o);
            }
            return out;
        });
        s.route("customerService", q -> {
            JsonElement list = mine.getAsJsonObject("customerService").get(q.getOrDefault("partenCode", ""));
            JsonObject r = new JsonObject();
            r.add("customerList", list == null ? new JsonArray() : list);
            return r;
        });
    }
}
