// Part of the backend replacement (see YBServer): free-gift activities, the users' takes on them
// (start, join, team members, status) and their prize orders, seeded from server/activity.json.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;

import static com.garvador.school_youban.server.UserRoutes.num;
import static com.garvador.school_youban.server.UserRoutes.str;
import static com.garvador.school_youban.server.YBServer.TIME;
import static com.garvador.school_youban.server.YBServer.nextId;
import static com.garvador.school_youban.server.YBServer.now;

/**
 * State in data(): "activities", "activityTakes" (a take: a promoter's team on an activity; status
 * 1 running, 2 finished, 3 expired; members with isPromoter and the promoter's winState 1 待确认,
 * 2 待领取, 3 已领取, 4 已失效) and "activityOrders" (goods prizes, YBActOrderM). A data prize is a
 * giftType-2 order in "orders", which unlocks the data item.
 */
final class ActivityRoutes {
    private ActivityRoutes() {}

    static void register(YBServer s) {
        JsonObject d = s.data(), seed = YBServer.load("activity.json").getAsJsonObject();
        JsonArray acts = seed.getAsJsonArray("activities"), takes = seed.getAsJsonArray("takes");
        // seed times are day offsets from today
        for (JsonElement e : acts) days(e.getAsJsonObject(), "startTime", "endTime");
        for (JsonElement e : takes) days(e.getAsJsonObject(), "validTime");
        d.add("activities", acts);
        d.add("activityTakes", takes);
        d.add("activityOrders", seed.getAsJsonArray("activityOrders"));

        s.route("getActivityList", q -> {
            JsonArray running = new JsonArray(), coming = new JsonArray();
            for (JsonElement e : acts) {
                JsonObject a = e.getAsJsonObject();
                if (now().compareTo(str(a, "startTime")) < 0) coming.add(a);
                else if (now().compareTo(str(a, "endTime")) < 0) running.add(a);
            }
            JsonObject r = new JsonObject();
            r.add("activityList", running);
            r.add("unStartactivityList", coming);
            return r;
        });
        // the user's takes, newest first: type 1 started by the user, 2 joined; by status and activity
        YBServer.Handler mine = q -> {
            int uid = num(UserRoutes.user(s, q, "userId"), "userId");
            String status = q.getOrDefault("status", ""), acti = q.getOrDefault("actiId", ""), type = q.getOrDefault("type", "");
            JsonArray list = new JsonArray();
            for (int i = takes.size() - 1; i >= 0; i--) {
                JsonObject t = expire(takes.get(i).getAsJsonObject());
                int role = role(t, uid);
                if (role == 0 || !type.isEmpty() && !type.equals("" + role) || !status.isEmpty() && !status.equals(str(t, "status"))
                        || !acti.isEmpty() && !acti.equals(str(t, "activityId"))) continue;
                list.add(view(s, activity(d, num(t, "activityId")), t, role));
            }
            // one activity the user has not started yet: the activity alone, with an empty team
            if (list.size() == 0 && !acti.isEmpty() && status.isEmpty())
                list.add(view(s, activity(d, YBServer.intParam(q, "actiId")), null, 1));
            JsonObject r = new JsonObject();
            r.add("myActivity", list);
            return r;
        };
        s.route("myActivityList", mine);
        s.route("getMyActivityList", mine);
        s.route("createActivity", q -> {
            JsonObject u = UserRoutes.user(s, q, "userId"), a = activity(d, YBServer.intParam(q, "actiId"));
            int uid = num(u, "userId");
            if (now().compareTo(str(a, "startTime")) < 0) throw YBServer.refuse("活动尚未开始");
            if (now().compareTo(str(a, "endTime")) >= 0) throw YBServer.refuse("活动已结束");
            for (JsonElement e : takes) {
                JsonObject t = expire(e.getAsJsonObject());
                if (num(t, "activityId") == num(a, "id") && num(t, "status") == 1 && role(t, uid) == 1)
                    throw YBServer.refuse("您已发起该活动，快去邀请好友助力吧");
            }
            JsonObject t = new JsonObject(), m = member(u, 1);
            t.addProperty("id", nextId(takes));
            t.addProperty("activityId", num(a, "id"));
            t.addProperty("status", 1);
            String valid = LocalDateTime.now().plusHours(Math.max(1, num(a, "activityDuration"))).format(TIME);
            t.addProperty("validTime", valid.compareTo(str(a, "endTime")) < 0 ? valid : str(a, "endTime"));
            m.addProperty("winState", 1);
            t.add("members", new JsonArray());
            t.getAsJsonArray("members").add(m);
            takes.add(t);
            return new YBServer.Reply(view(s, a, t, 1), "发起成功，快去邀请好友助力吧");
        });
        // a friend helps through the shared link (uaid = the take's id)
        s.route("joinActivity", q -> {
            JsonObject u = UserRoutes.user(s, q, "userId"), t = take(takes, YBServer.intParam(q, "uaid")), a = activity(d, num(t, "activityId"));
            int role = role(t, num(u, "userId"));
            JsonArray members = t.getAsJsonArray("members");
            if (num(t, "status") != 1) throw YBServer.refuse("该助力已结束");
            if (role != 0) throw YBServer.refuse(role == 1 ? "不能为自己助力" : "您已助力过");
            if (members.size() > num(a, "userCount")) throw YBServer.refuse("助力人数已满");
            members.add(member(u, 0));
            if (members.size() > num(a, "userCount")) promoter(t).addProperty("winState", 2);
            return new YBServer.Reply(view(s, a, t, 2), "助力成功");
        });
        // the promoter of a full team orders the prize: goods to an address, data unlocked
        s.route("receiveActivityGoods", q -> {
            JsonObject u = UserRoutes.user(s, q, "userId"), t = take(takes, YBServer.intParam(q, "uaid")), a = activity(d, num(t, "activityId"));
            int uid = num(u, "userId");
            if (role(t, uid) != 1) throw YBServer.refuse("只有发起人可以领取");
            if (num(promoter(t), "winState") == 3) throw YBServer.refuse("奖品已领取");
            if (num(t, "status") != 1) throw YBServer.refuse("活动已失效");
            if (t.getAsJsonArray("members").size() <= num(a, "userCount")) throw YBServer.refuse("助力人数未满");
            JsonObject o;
            if (num(a, "giftType") == 2) {
                // a data prize is a data order of no points
                JsonObject dm = a.getAsJsonObject("dataManagerment");
                o = ExchangeRoutes.order(s, u, 2, dm, 0);
                o.add("dataManagerment", dm.deepCopy());
            } else {
                JsonObject ad = AddressRoutes.find(s, uid, q.get("addressId")), c = a.getAsJsonObject("commodity");
                JsonArray orders = d.getAsJsonArray("activityOrders");
                o = new JsonObject();
                o.addProperty("id", nextId(orders));
                o.addProperty("userId", uid);
                o.addProperty("takeId", num(t, "id"));
                AddressRoutes.copy(ad, o);
                o.addProperty("commodityName", str(c, "title"));
                o.addProperty("title", str(a, "title"));
                o.addProperty("commodityImg", str(c, "icon2"));
                orders.add(o);
            }
            t.addProperty("orderId", num(o, "id"));
            t.addProperty("status", 2);
            promoter(t).addProperty("winState", 3);
            return new YBServer.Reply(view(s, a, t, 1), "领取成功");
        });
        s.route("getActivityGoodsList", q -> {
            int uid = num(UserRoutes.user(s, q, "userId"), "userId");
            int id = q.getOrDefault("orderId", "").isEmpty() ? 0 : YBServer.intParam(q, "orderId");
            JsonArray out = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("activityOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (num(o, "userId") == uid && (id == 0 || num(o, "id") == id)) out.add(o);
            }
            return out;
        });
    }

    /** A take as the app sees it (YBMyActivityM.MyActivity); without a take, the activity alone. */
    private static JsonObject view(YBServer s, JsonObject a, JsonObject t, int role) {
        JsonObject v = new JsonObject();
        JsonArray team = new JsonArray();
        if (t != null) {
            for (String k : new String[]{"id", "orderId", "status", "validTime"}) if (t.has(k)) v.add(k, t.get(k));
            for (JsonElement e : t.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("nickname", str(UserRoutes.user(s, Map.of("userId", str(m, "userId")), "userId"), "nickname"));
                team.add(m);
            }
        }
        v.addProperty("activityId", num(a, "id"));
        v.addProperty("type", role);
        v.add("activity", a);
        if (a.has("commodity")) v.add("commodity", a.get("commodity"));
        if (a.has("dataManagerment")) v.add("dataManagerment", a.get("dataManagerment"));
        v.add("activityDetailList", team);
        return v;
    }

    private static JsonObject member(JsonObject u, int promoter) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", num(u, "userId"));
        m.addProperty("isPromoter", promoter);
        if (u.has("headimgurl")) m.add("headimgurl", u.get("headimgurl"));
        return m;
    }

    /** 0: not in the team, 1: its promoter, 2: a helper. */
    private static int role(JsonObject t, int uid) {
        for (JsonElement e : t.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "userId") == uid) return num(m, "isPromoter") == 1 ? 1 : 2;
        }
        return 0;
    }

    private static JsonObject promoter(JsonObject t) {
        for (JsonElement e : t.getAsJsonArray("members"))
            if (num(e.getAsJsonObject(), "isPromoter") == 1) return e.getAsJsonObject();
        throw new IllegalStateException("take without promoter");
    }

    /** A running take past its valid time expires. */
    private static JsonObject expire(JsonObject t) {
        if (num(t, "status") == 1 && now().compareTo(str(t, "validTime")) >= 0) {
            t.addProperty("status", 3);
            promoter(t).addProperty("winState", 4);
        }
        return t;
    }

    private static JsonObject activity(JsonObject d, int id) {
        return YBServer.one(d.getAsJsonArray("activities"), "id", id, "活动不存在");
    }

    private static JsonObject take(JsonArray takes, int id) {
        return expire(YBServer.one(takes, "id", id, "助力不存在"));
    }

    private static void days(JsonObject o, String... keys) {
        for (String k : keys)
            if (o.has(k) && o.get(k).getAsJsonPrimitive().isNumber())
                o.addProperty(k, LocalDateTime.now().plusDays(o.get(k).getAsInt()).format(TIME));
    }
}
