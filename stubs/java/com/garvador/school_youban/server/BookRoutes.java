// Part of the backend replacement (see YBServer): textbook versions, their grade volumes and the
// lessons of one volume by unit, for Chinese and English, from server/book.json.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class BookRoutes {
    private BookRoutes() {}

    static void register(YBServer s) {
        JsonObject data = YBServer.load("book.json").getAsJsonObject();
        register(s, "Chinese", data.getAsJsonArray("chinese"));
        register(s, "En", data.getAsJsonArray("english"));
    }

    private static void register(YBServer s, String lang, JsonArray books) {
        s.route("get" + lang + "Version", q -> versions(books));
        s.route("get" + lang + "SubVersion", q -> volumes(books, q.getOrDefault("version", "")));
        s.route("get" + lang + "BookSubVersionDetail", q -> detail(books, q));
    }

    /** Each version once, in the order of the books. */
    private static JsonObject versions(JsonArray books) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : books) {
            JsonObject b = e.getAsJsonObject();
            if (seen.add(b.get("version").getAsString())) out.add(pick(b, "version", "versionName1"));
        }
        return list(out);
    }

    /** The grade volumes of one version. */
    private static JsonObject volumes(JsonArray books, String version) {
        JsonArray out = new JsonArray();
        for (JsonElement e : books) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("version").getAsString().equals(version))
                out.add(pick(b, "version", "grade", "unitLevel", "textbookCoverName"));
        }
        return list(out);
    }

    /** The units and lessons of the volume of that grade and level (and version, when one is given). */
    private static JsonObject detail(JsonArray books, Map<String, String> q) {
        String grade = q.getOrDefault("questionnaireForm.grade", ""), level = q.getOrDefault("questionnaireForm.unitLevel", ""),
                version = q.getOrDefault("questionnaireForm.version", "");
        for (JsonElement e : books) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("grade").getAsString().equals(grade) && b.get("unitLevel").getAsString().equals(level)
                    && (version.isEmpty() || b.get("version").getAsString().equals(version)))
                return pick(b, "moduleList");
        }
        throw YBServer.refuse("未找到该册课本");
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("versionInfoList", items);
        return o;
    }
}
