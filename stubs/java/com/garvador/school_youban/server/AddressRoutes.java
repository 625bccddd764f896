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
            int max = 0;
            for (JsonElement e : all) max = Math.max(max, UserRoutes.num(e.getAsJsonObject(), "id"));
            a.addProperty("id", max + 1);
            a.addProperty("userId", userId);
            for (String[] f : REQUIRED) {
                String v = q.getOrDefault(f[0], "").trim();
                if (v.isEmpty()) throw YBServer.refuse(f[1]);
                a.addProperty(f[0], v);
            }
            // a user's first address becomes the default one
            a.addProperty("isDefault", of(all, userId).size() == 0 ? 1 : 0);
            all.add(a);
            return new YBServer.Reply(a, "添加成功");
        });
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
