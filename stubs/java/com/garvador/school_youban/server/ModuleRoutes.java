// Part of the backend replacement (see YBServer): the module tree, special columns and their units
// (stories are modules, columns and units too), from server/module.json.
package com.garvador.school_youban.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import static com.garvador.school_youban.server.UserRoutes.num;
import static com.garvador.school_youban.server.YBServer.one;

final class ModuleRoutes {
    private ModuleRoutes() {}

    static void register(YBServer s) {
        JsonObject m = YBServer.load("module.json").getAsJsonObject();
        JsonArray columns = m.getAsJsonArray("columns"), units = m.getAsJsonArray("units");
        s.route("getModuleInfo", q -> moduleInfo(m, YBServer.intParam(q, "moduleId")));
        s.route("getStoryModules", q -> moduleInfo(m, m.get("storyModuleId").getAsInt()));
        s.route("getModuleUnitInfo", q -> {
            JsonObject column = one(columns, "sId", YBServer.intParam(q, "sId"), "专栏不存在");
            JsonObject r = new JsonObject();
            r.add("specialColumn", column);
            r.add("columnUnitList", where(units, u -> num(u, "sId") == num(column, "sId")));
            return r;
        });
        // one unit with its column and the column's units; each fetch counts a reader
        s.route("getColumnUnitDetail", q -> {
            JsonObject unit = one(units, "suId", YBServer.intParam(q, "suId"), "单元不存在");
            unit.addProperty("readCount", num(unit, "readCount") + 1);
            JsonObject column = one(columns, "sId", num(unit, "sId"), "专栏不存在");
            JsonObject r = new JsonObject();
            r.add("columnUnit", unit);
            r.add("specialColumn", column);
            r.add("columnUnitList", where(units, u -> num(u, "sId") == num(column, "sId")));
            return r;
        });
    }

    /** The module's name, its special columns and its child modules (each with its own columns). */
    private static JsonObject moduleInfo(JsonObject m, int id) {
        JsonArray modules = m.getAsJsonArray("modules"), columns = m.getAsJsonArray("columns");
        JsonObject module = one(modules, "moduleId", id, "模块不存在");
        JsonObject info = new JsonObject();
        info.add("moduleId", module.get("moduleId"));
        info.add("moduleName", module.get("moduleName"));
        JsonArray children = new JsonArray();
        for (JsonElement e : where(modules, c -> num(c, "parentId") == id)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int cid = num(c, "moduleId");
            c.addProperty("hasChildModule", where(modules, x -> num(x, "parentId") == cid).size() > 0);
            c.add("specialColumnList", columnsOf(columns, cid));
            children.add(c);
        }
        JsonObject r = new JsonObject();
        r.add("moduleInfo", info);
        r.add("specialColumnList", columnsOf(columns, id));
        r.add("childModuleInfoList", children);
        return r;
    }

    private static JsonArray columnsOf(JsonArray columns, int moduleId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : where(columns, c -> num(c, "moduleId") == moduleId)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("details");
            out.add(c);
        }
        return out;
    }

    private static JsonArray where(JsonArray all, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (p.test(e.getAsJsonObject())) out.add(e);
        return out;
    }
}
