// Working replacement of the app's backend: users, new-user coins, login, sign-in, friends and fans.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/** Each user in data().users carries server-only state under "serverOnly" (never sent). */
public final class UserRoutes {
    private UserRoutes() {}

    public static void register(YBServer s) {
        JsonObject d = s.data();
        // seed sign dates may be day offsets from today (-1 = yesterday)
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = own(e.getAsJsonObject());
            if (o.has("signDate") && o.get("signDate").getAsJsonPrimitive().isNumber())
                o.addProperty("signDate", LocalDate.now().plusDays(o.get("signDate").getAsInt()).toString());
        }
        s.route("getUserInfo", q -> pub(user(s, q, "userId")));
        s.route("checkLoginScore", q -> {
            JsonObject u = user(s, q, "userId");
            return num(u, "isGiveCoin") == 1 ? 0 : num(own(u), "newUserCoin");
        });
        s.route("loginConfirmScore", q -> {
            JsonObject u = user(s, q, "userId");
            int coin = num(own(u), "newUserCoin");
            if (num(u, "isGiveCoin") == 1) throw YBServer.refuse("新人礼币已领取");
            if (coin <= 0) throw YBServer.refuse("暂无可领取的礼币");
            addCoin(u, coin);
            u.addProperty("isGiveCoin", 1);
            own(u).addProperty("newUserCoin", 0);
            return new YBServer.Reply(pub(u), "领取成功，获得" + coin + "积分");
        });
        s.route("login", q -> {
            String mobile = q.getOrDefault("mobile", "").trim();
            if (mobile.isEmpty()) throw YBServer.refuse("请输入手机号");
            String now = YBServer.now();
            JsonArray users = d.getAsJsonArray("users");
            JsonObject u = null;
            int max = 0;
            for (JsonElement e : users) {
                JsonObject x = e.getAsJsonObject();
                max = Math.max(max, num(x, "userId"));
                if (mobile.equals(str(x, "phone"))) u = x;
            }
            if (u == null) {
                u = new JsonObject();
                u.addProperty("userId", max + 1);
                u.addProperty("nickname", "用户" + mobile.substring(7));
                u.addProperty("phone", mobile);
                u.addProperty("starCoin", 0);
                u.addProperty("isGiveCoin", 0);
                u.addProperty("regTime", now);
                own(u).addProperty("newUserCoin", num(d, "newUserCoin"));
                users.add(u);
            }
            u.addProperty("lastLoginTime", now);
            return new YBServer.Reply(pub(u), "登录成功");
        });
        s.route("signUpCheck", q -> {
            JsonObject u = user(s, q, "queryForm.userId"), o = own(u), r = new JsonObject();
            r.addProperty("signSize", streak(o));
            r.addProperty("signTotalCount", num(o, "signTotal"));
            r.addProperty("signMaxDate", str(o, "signDate"));
            r.addProperty("coinRule", str(d, "signRule"));
            return r;
        });
        s.route("signUp", q -> {
            JsonObject u = user(s, q, "queryForm.userId"), o = own(u);
            if (YBServer.today().equals(str(o, "signDate"))) throw YBServer.refuse("今日已签到");
            String[] rule = str(d, "signRule").split(",");
            int n = streak(o), coin = Integer.parseInt(rule[Math.min(n, rule.length - 1)].trim());
            o.addProperty("signCount", n + 1);
            o.addProperty("signTotal", num(o, "signTotal") + 1);
            o.addProperty("signDate", YBServer.today());
            addCoin(u, coin);
            return new YBServer.Reply(coin, "签到成功，获得" + coin + "积分");
        });
        s.route("getMyFriendList", q -> {
            int id = num(user(s, q, "userId"), "userId");
            JsonArray list = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("users")) {
                JsonObject x = e.getAsJsonObject(), f = new JsonObject();
                if (num(x, "superiorId") != id) continue;
                for (String k : new String[]{"userId", "nickname", "headimgurl", "regTime"})
                    if (x.has(k)) f.add(k, x.get(k));
                list.add(f);
            }
            JsonObject r = new JsonObject();
            r.addProperty("rowCount", list.size());
            r.add("userChildList", list);
            return r;
        });
        s.route("getMyFanseCount", q -> {
            JsonObject o = own(user(s, q, "userId")), r = new JsonObject();
            JsonObject fans = o.has("fans") ? o.getAsJsonObject("fans") : new JsonObject();
            for (String k : new String[]{"today", "yesterday", "total"}) {
                JsonObject day = fans.has(k) ? fans.getAsJsonObject(k).deepCopy() : new JsonObject();
                for (String c : new String[]{"subscribe", "unsubscribe", "totalcount"})
                    if (!day.has(c)) day.addProperty(c, 0);
                r.add(k, day);
            }
            return r;
        });
    }

    /** The user whose id is the parameter key; refused when missing or unknown. For other areas too. */
    public static JsonObject user(YBServer s, Map<String, String> q, String key) {
        int id = YBServer.intParam(q, key);
        for (JsonElement e : s.data().getAsJsonArray("users"))
            if (num(e.getAsJsonObject(), "userId") == id) return e.getAsJsonObject();
        throw YBServer.refuse("用户不存在");
    }

    /** Adds (or with a negative amount deducts) star coins. */
    public static void addCoin(JsonObject u, int amount) {
        u.addProperty("starCoin", num(u, "starCoin") + amount);
    }

    /** The user as the app sees it (YBLoginUserM), without server-only state. */
    public static JsonObject pub(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("serverOnly");
        return c;
    }

    static JsonObject own(JsonObject u) {
        if (!u.has("serverOnly")) u.add("serverOnly", new JsonObject());
        return u.getAsJsonObject("serverOnly");
    }

    /** Days signed in a row that still count: kept if signed today or yesterday, a full week starts over. */
    static int streak(JsonObject o) {
        String last = str(o, "signDate");
        int n = num(o, "signCount");
        if (YBServer.today().equals(last)) return n;
        return LocalDate.now().minusDays(1).toString().equals(last) && n < 7 ? n : 0;
    }

    static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }
}
