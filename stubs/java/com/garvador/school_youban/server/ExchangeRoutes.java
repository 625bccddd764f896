// Part of the backend replacement (see YBServer): the exchange tab (grades, data types with their
// labels, the data list paged by createTime, goods, rules) and its exchanges (data downloads and
// goods orders), from server/exchange.json; orders go to data().orders, points to the user.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ExchangeRoutes {
    private ExchangeRoutes() {}

    static void register(YBServer s) {
        JsonObject ex = YBServer.load("exchange.json").getAsJsonObject();
        JsonArray data = ex.getAsJsonArray("data"), goods = ex.getAsJsonArray("goods");
        s.route("dataDownloadGrade", q -> ex.get("grades"));
        s.route("dataDownloadType", q -> ex.get("types"));
        s.route("dataDownloadCommodity", q -> goods);
        s.route("getRule", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : ex.getAsJsonArray("rules"))
                if (e.getAsJsonObject().get("dataType").getAsString().equals(q.getOrDefault("dataType", ""))) list.add(e);
            JsonObject r = new JsonObject();
            r.add("withdrawProblemList", list);
            return r;
        });
        s.route("dataDownloadList", q -> {
            String before = q.get("dateTime");
            int size = q.containsKey("sizeCount") ? YBServer.intParam(q, "sizeCount") : 20;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : data) {
                JsonObject d = e.getAsJsonObject();
                if (matches(d, q, "gradeId") && matches(d, q, "dataTypeId") && matches(d, q, "dataLableId")
                        && (before == null || d.get("createTime").getAsString().compareTo(before) < 0)) found.add(d);
            }
            found.sort(Comparator.comparing((JsonObject d) -> d.get("createTime").getAsString()).reversed());
            JsonArray page = new JsonArray();
            for (JsonObject d : found.subList(0, Math.min(size, found.size()))) page.add(listed(d));
            return page;
        });
        s.route("dataDownloadDetail", q -> {
            JsonObject d = byId(data, q.get("commodityId"), "资料不存在");
            boolean open = paid(s, q.get("userId"), d) || UserRoutes.num(d, "exchangePoints") == 0;
            JsonObject r = open ? d.deepCopy() : listed(d);
            r.addProperty("isPay", paid(s, q.get("userId"), d) ? 1 : 0);
            return r;
        });
        s.route("dataDownloadExchange", q -> {
            JsonObject u = UserRoutes.user(s, q, "userId"), d = byId(data, q.get("commodityId"), "资料不存在");
            if (paid(s, q.get("userId"), d)) throw YBServer.refuse("该资料已兑换");
            int points = UserRoutes.num(d, "exchangePoints");
            JsonObject o = order(s, u, 2, d, points);
            JsonObject dm = new JsonObject();
            for (String k : new String[]{"id", "title", "icon"}) dm.add(k, d.get(k));
            o.add("dataManagerment", dm);
            d.addProperty("downloadCount", UserRoutes.num(d, "downloadCount") + 1);
            return new YBServer.Reply(UserRoutes.pub(u), "兑换成功");
        });
        s.route("dataDownloadCommodityDetail", q -> byId(goods, q.get("id"), "商品不存在"));
        s.route("dataDownloadCommodityOrder", q -> {
            JsonObject u = UserRoutes.user(s, q, "userId"), g = byId(goods, q.get("commodityId"), "商品不存在");
            JsonObject a = AddressRoutes.find(s, UserRoutes.num(u, "userId"), q.get("addressId"));
            JsonObject o = order(s, u, 1, g, UserRoutes.num(g, "integral"));
            JsonObject addr = new JsonObject();
            AddressRoutes.copy(a, addr);
            o.add("userAddress", addr);
            JsonObject c = new JsonObject();
            for (String k : new String[]{"id", "title", "simpleText", "icon1", "icon2"}) c.add(k, g.get(k));
            o.add("commodity", c);
            return new YBServer.Reply(o.get("id").getAsInt(), "兑换成功");
        });
    }

    /** Deducts the points (refused when too few) and adds a new order of giftType to data().orders. */
    static JsonObject order(YBServer s, JsonObject u, int giftType, JsonObject item, int points) {
        if (UserRoutes.num(u, "starCoin") < points)
            throw YBServer.refuse("积分不足，兑换需要" + points + "积分，当前" + UserRoutes.num(u, "starCoin") + "积分");
        UserRoutes.addCoin(u, -points);
        JsonArray orders = s.data().getAsJsonArray("orders");
        JsonObject o = new JsonObject();
        o.addProperty("id", YBServer.nextId(orders));
        o.addProperty("userId", UserRoutes.num(u, "userId"));
        o.addProperty("giftType", giftType);
        o.add("commodityId", item.get("id"));
        o.addProperty("orderNum", 1);
        o.addProperty("integral", points);
        o.addProperty("createTime", YBServer.now());
        orders.add(o);
        return o;
    }

    /** Unlocked: the user has a giftType-2 order of this item. */
    private static boolean paid(YBServer s, String userId, JsonObject d) {
        for (JsonElement e : s.data().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(UserRoutes.num(o, "userId")).equals(userId) && UserRoutes.num(o, "giftType") == 2
                    && o.has("dataManagerment") && UserRoutes.num(o.getAsJsonObject("dataManagerment"), "id") == UserRoutes.num(d, "id"))
                return true;
        }
        return false;
    }

    /** The item without its download link and code. */
    private static JsonObject listed(JsonObject d) {
        JsonObject r = d.deepCopy();
        r.remove("url");
        r.remove("urlCode");
        return r;
    }

    private static boolean matches(JsonObject d, Map<String, String> q, String key) {
        return !q.containsKey(key) || d.get(key).getAsString().equals(q.get(key));
    }

    private static JsonObject byId(JsonArray all, String id, String missing) {
        for (JsonElement e : all)
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw YBServer.refuse(missing);
    }
}
