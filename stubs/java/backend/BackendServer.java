// Stands in for the app's backend server: answers ApiService's form-encoded POSTs on 127.0.0.1.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the routes under /api/. Texts are looked up in the data file, laid out as
 * {"signs": {"4": {"daily": [4 x {daily_date, horoscope, daily_special}], "characteristic": text,
 * "compatibility": [12 texts], "articles": [{id, title, img, description, citata, text, url}],
 * "videos": [{youtube_title, youtube_id}]}}}. Comments live in memory only, by place
 * (block + "|" + sign + "_" + section or url), in posting order.
 */
public class BackendServer {
    private final HttpServer server;
    private final JsonObject signs;
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private int lastId = 0;

    private BackendServer(HttpServer server, JsonObject signs) {
        this.server = server;
        this.signs = signs;
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and starts serving. */
    public static BackendServer start(int port, Path dataFile) {
        try {
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(server, JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("signs"));
            server.createContext("/api/", backend::handle);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port, then optionally the data file (default stubs/backend-data.json). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/backend-data.json"));
        System.out.println("Backend on http://127.0.0.1:" + backend.getPort() + "/api/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestBody());
        JsonObject reply;
        switch (ex.getRequestURI().getPath().substring("/api/".length())) {
            case "allData": reply = allData(num(p.get("horoscope")), p.get("horo_type"), num(p.get("categ_type"))); break;
            case "daily_data.php": reply = item(p.get("horo_type"), "daily", num(p.get("categ_type"))); break;
            case "allComments": reply = list(p.get("horoscope") + "|" + p.get("horo_type") + "_" + p.get("categ_type")); break;
            case "relay/comment_post.php": reply = post(p); break;
            case "relay/comment_like.php": reply = like(num(p.get("comment_id"))); break;
            default: ex.sendResponseHeaders(404, -1); ex.close(); return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Blocks 0 articles, 1 daily, 3 characteristic, 4 videos, 5 compatibility; others get {}. */
    private JsonObject allData(int block, String sign, int categ) {
        JsonObject reply = new JsonObject();
        switch (block) {
            case 0:
                JsonArray articles = new JsonArray();
                for (JsonElement a : array(sign, "articles"))
                    if (categ == 0 || a.getAsJsonObject().get("id").getAsInt() == categ) articles.add(a);
                reply.add("articles", articles);
                break;
            case 1: return item(sign, "daily", categ);
            case 3: return text(sign(sign).get("characteristic"));
            case 4: reply.add("videos", array(sign, "videos")); break;
            case 5: return item(sign, "compatibility", categ);
        }
        return reply;
    }

    private JsonObject sign(String id) {
        JsonElement s = id == null ? null : signs.get(id);
        return s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
    }

    private JsonArray array(String sign, String key) {
        JsonElement a = sign(sign).get(key);
        return a != null && a.isJsonArray() ? a.getAsJsonArray() : new JsonArray();
    }

    /** The i-th element of the sign's array under key as an object, or {} when absent. */
    private JsonObject item(String sign, String key, int i) {
        JsonArray a = array(sign, key);
        if (i < 0 || i >= a.size()) return new JsonObject();
        JsonElement e = a.get(i);
        return e.isJsonObject() ? e.getAsJsonObject() : text(e);
    }

    /** {"horoscope": text} for a string, {} otherwise. */
    private static JsonObject text(JsonElement e) {
        JsonObject reply = new JsonObject();
        if (e != null && e.isJsonPrimitive()) reply.addProperty("horoscope", e.getAsString());
        return reply;
    }

    /** Roots in posting order, each followed by its replies (and theirs), all as copies. */
    private synchronized JsonObject list(String place) {
        List<JsonObject> all = comments.getOrDefault(place, new ArrayList<>());
        JsonArray out = new JsonArray();
        for (JsonObject c : all)
            if (!hasRoot(c, all)) addThread(c, all, out);
        JsonObject reply = new JsonObject();
        reply.add("comment", out);
        return reply;
    }

    private static boolean hasRoot(JsonObject c, List<JsonObject> all) {
        for (JsonObject r : all)
            if (id(r) < id(c) && id(r) == root(c)) return true;
        return false;
    }

    private static void addThread(JsonObject c, List<JsonObject> all, JsonArray out) {
        out.add(c.deepCopy());
        for (JsonObject r : all)
            if (root(r) == id(c) && id(r) > id(c)) addThread(r, all, out);
    }

    private synchronized JsonObject post(Map<String, String> p) {
        String name = p.getOrDefault("posted_name", ""), content = p.getOrDefault("comment_content", "");
        if (name.trim().isEmpty() || content.trim().isEmpty()) return result(1);
        JsonObject c = new JsonObject();
        c.addProperty("root_id", Math.max(0, num(p.get("root_id"))));
        c.addProperty("comment_id", ++lastId);
        c.addProperty("posted_name", name);
        c.addProperty("date", p.getOrDefault("date", ""));
        c.addProperty("comment_content", content);
        c.addProperty("rating", 0);
        comments.computeIfAbsent(p.get("comment_type") + "|" + p.get("key"), k -> new ArrayList<>()).add(c);
        return result(0);
    }

    private synchronized JsonObject like(int id) {
        for (List<JsonObject> place : comments.values())
            for (JsonObject c : place)
                if (id(c) == id) {
                    c.addProperty("rating", c.get("rating").getAsInt() + 1);
                    return result(0);
                }
        return result(1);
    }

    private static JsonObject result(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", code);
        return reply;
    }

    private static int id(JsonObject c) {
        return c.get("comment_id").getAsInt();
    }

    private static int root(JsonObject c) {
        return c.get("root_id").getAsInt();
    }

    /** The number in s, or -1 when it is missing or not a number. */
    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }
}
