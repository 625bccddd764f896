// Working replacement of the app's backend (the host config.Api names), which can't be had:
// serves GET /api/<name> from the seed file server/seed.json plus in-memory state.
package com.garvador.school_youban.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public final class YBServer {
    /** One path's work: query parameters in, resultObject (or a Reply, for a message) out. */
    @FunctionalInterface
    public interface Handler {
        Object handle(Map<String, String> q);
    }

    /** A result with its own resultMessage. */
    public record Reply(Object result, String message) {}

    /** Thrown by a handler to refuse: answered with its code and message. */
    public static final class Refusal extends RuntimeException {
        public final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static Refusal refuse(String message) {
        return new Refusal("1001", message);
    }

    /** Times as the app shows them. */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final JsonObject data = load("seed.json").getAsJsonObject();
    private HttpServer http;

    public static YBServer start() {
        YBServer s = new YBServer();
        UserRoutes.register(s);
        HomeRoutes.register(s);
        AddressRoutes.register(s);
        ExchangeRoutes.register(s);
        ModuleRoutes.register(s);
        ActivityRoutes.register(s);
        MineRoutes.register(s);
        BookRoutes.register(s);
        // other areas register here
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    /** Serves /api/name with h; a later registration of the same name replaces the earlier. */
    public synchronized void route(String name, Handler h) {
        routes.put(name, h);
    }

    /** This instance's state: a fresh copy of seed.json, mutated by the handlers. */
    public JsonObject data() {
        return data;
    }

    /** Reads a JSON file from server/ on the class path (a fresh copy on each call). */
    public static JsonElement load(String name) {
        try (Reader r = new InputStreamReader(YBServer.class.getResourceAsStream("/server/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("server/" + name + " missing", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The first object of [all] whose [key] is [id]; refused with [missing] when there is none. */
    public static JsonObject one(JsonArray all, String key, int id, String missing) {
        for (JsonElement e : all)
            if (UserRoutes.num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        throw refuse(missing);
    }

    /** The id after the highest "id" in [list]. */
    public static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, UserRoutes.num(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    public static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw refuse("参数错误：" + name);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JsonObject r = new JsonObject();
        synchronized (this) {
            Handler h = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
            if (h == null) {
                status = 404;
                r.addProperty("resultCode", "404");
                r.addProperty("resultMessage", "接口不存在：" + path);
            } else {
                try {
                    Object o = h.handle(parseQuery(ex.getRequestURI().getRawQuery()));
                    String msg = "成功";
                    if (o instanceof Reply rp) {
                        o = rp.result();
                        msg = rp.message();
                    }
                    r.addProperty("resultCode", "0000");
                    r.addProperty("resultMessage", msg);
                    r.add("resultObject", GSON.toJsonTree(o));
                } catch (Refusal e) {
                    r.addProperty("resultCode", e.code);
                    r.addProperty("resultMessage", e.getMessage());
                } catch (RuntimeException e) {
                    status = 500;
                    r.addProperty("resultCode", "9999");
                    r.addProperty("resultMessage", "服务器错误：" + e);
                }
            }
        }
        JsonObject env = new JsonObject();
        env.add("checkResult", r);
        byte[] body = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
