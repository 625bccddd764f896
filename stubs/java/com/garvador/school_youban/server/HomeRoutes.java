// Part of the backend replacement (see YBServer): banners, app groups by location label, headline
// columns and the headline list, from server/home.json.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class HomeRoutes {
    private HomeRoutes() {}

    static void register(YBServer s) {
        JsonObject home = YBServer.load("home.json").getAsJsonObject();
        s.route("getBannerList", q -> obj("bannerList", home.get("banners")));
        s.route("getAppsMsg", q -> {
            JsonElement groups = home.getAsJsonObject("apps").get(q.getOrDefault("locationLabel", ""));
            return groups == null ? new JsonArray() : groups;
        });
        s.route("getTweets", q -> {
            JsonElement columns = home.getAsJsonObject("columns").get(q.getOrDefault("tweetsKey", ""));
            if (columns == null) throw YBServer.refuse("栏目不存在");
            JsonObject r = obj("tweetsColumnList", columns);
            r.addProperty("title", "有班头条");
            return r;
        });
        s.route("getTweetsList", q -> obj("tweetsList", tweets(home.getAsJsonArray("tweets"), q)));
    }

    /** The tweets of tweetsKey, narrowed to the column tweetsType2 when one is given, at most sizeCount. */
    private static JsonArray tweets(JsonArray all, Map<String, String> q) {
        String key = q.getOrDefault("tweetsKey", ""), column = q.getOrDefault("tweetsType2", "");
        int size = q.containsKey("sizeCount") ? YBServer.intParam(q, "sizeCount") : 20;
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject t = e.getAsJsonObject();
            if (out.size() < size && t.get("tweetsKey").getAsString().equals(key)
                    && (column.isEmpty() || t.get("tweetsType2").getAsString().equals(column))) out.add(t);
        }
        return out;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
