// Working replacement of the app's backend: the delivery addresses of data().addresses.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AddressRoutes {
    private AddressRoutes() {}

    /** Required fields of addAddress, in the app's order, with their refusals. */
    private static final String[][] REQUIRED = {
            {"receiver", "收货人姓名不能为空"}, {"phone", "收货人手机号码不能为空"}, {"province", "省份不能为空"},
            {"city", "城市不能为空"}, {"area", "区域不能为空"}, {"address", "详细地址不能为空"}};

    public static void register(YBServer s) {
        JsonArray all = s.data().getAsJsonArray("addresses");
        s.route("getAddressList", q -> of(all, UserRoutes.num(UserRoutes.user(s, q, "userId"), "userId")));
        s.route("addAddress", q -> {
            int userId = UserRoutes.num(UserRoutes.user(s, q, "userId"), "userId");
            JsonObject a = new JsonObject();
            a.addProperty("id", YBServer.nextId(all));
            a.addProperty("userId", userId);
            for (String[] f : REQUIRED) {
                String v = q.getOrDefault(f[0], "").trim();
                if (v.isEmpty()) throw YBServer.refuse(f[1]);
                a.addProperty(f[0], v);
            }
            // a user's first address, or one sent with isDefault 1, becomes the default one
            boolean def = of(all, userId).size() == 0 || "1".equals(q.get("isDefault"));
            if (def) for (JsonElement e : of(all, userId)) e.getAsJsonObject().addProperty("isDefault", 0);
            a.addProperty("isDefault", def ? 1 : 0);
            all.add(a);
            return new YBServer.Reply(a, "添加成功");
        });
    }

    /** The address [id] of the user; refused when the user has none such. */
    static JsonObject find(YBServer s, int userId, String id) {
        for (JsonElement e : s.data().getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (String.valueOf(UserRoutes.num(a, "id")).equals(id) && UserRoutes.num(a, "userId") == userId) return a;
        }
        throw YBServer.refuse("请选择收货地址");
    }

    /** Copies the fields of address [a] into [to]. */
    static void copy(JsonObject a, JsonObject to) {
        for (String[] f : REQUIRED) to.add(f[0], a.get(f[0]));
    }

    /** The addresses of one user, the default one first. */
    static JsonArray of(JsonArray all, int userId) {
        JsonArray list = new JsonArray();
        for (int def = 1; def >= 0; def--)
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject();
                if (UserRoutes.num(a, "userId") == userId && (UserRoutes.num(a, "isDefault") == 1) == (def == 1)) list.add(a);
            }
        return list;
    }
}
