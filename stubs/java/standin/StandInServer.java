// Stand-in for the app's server, its version/apps API and its ad backend, which can't be had here.
// Serves on 127.0.0.1 what the app asks for, computed on each request from a data folder
// (store.json and the image files). Port and paths come from the same settings the app reads:
// cipher.domain, cipher.updatekey and ads.backend.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.idik.lib.cipher.so.CipherClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    private final File dataDir;

    StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("stand-in server on " + CipherClient.domain());
    }

    /** Starts serving the data folder on the port and paths that the settings name. */
    public static HttpServer start(File dataDir) throws IOException {
        StandInServer stand = new StandInServer(dataDir);
        URI domain = URI.create(CipherClient.domain());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", domain.getPort()), 0);
        server.createContext(domain.getPath() + "public/", exchange -> stand.handle(exchange, () -> stand.publicGet(exchange, domain.getPath() + "public/")));
        server.createContext(URI.create(CipherClient.updatekey()).getPath(), exchange -> stand.handle(exchange, () -> stand.api(exchange)));
        String ads = URI.create(System.getProperty("ads.backend", "http://127.0.0.1:8080/ads")).getPath();
        server.createContext(ads + "/", exchange -> stand.handle(exchange, () -> stand.ads(exchange, ads + "/")));
        server.start();
        return server;
    }

    interface Answer {
        Object get() throws IOException;
    }

    /** An answer is a JSON tree, a file, or null for 404. */
    private void handle(HttpExchange exchange, Answer answer) throws IOException {
        Object body;
        try {
            body = answer.get();
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = body instanceof File ? Files.readAllBytes(((File) body).toPath())
                : body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof File ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject store() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private Object publicGet(HttpExchange exchange, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        JsonArray packs = store().getAsJsonArray("packs");
        switch (path) {
            case "allstickerpacks":
                return packsJson(packs);
            case "newarrivals":
                JsonArray newest = new JsonArray();
                packs.forEach(newest::add);
                newest.asList().sort((a, b) -> b.getAsJsonObject().get("added").getAsString().compareTo(a.getAsJsonObject().get("added").getAsString()));
                return packsJson(newest);
            case "alltypes":
                return grouped(packs, "category", "name");
            case "allbanners":
                return grouped(packs, "banner", "banner");
            default:
                return file(path);
        }
    }

    private Object api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange);
        JsonObject store = store();
        if (path.endsWith("/getversion")) {
            return store.getAsJsonObject("versions").get(form.get("package_name"));
        }
        if (path.endsWith("/getapps")) {
            JsonArray apps = new JsonArray();
            for (JsonElement app : otherApps(store, form.get("app_id"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"app_name", "app_id", "Description", "icon"}) {
                    row.add(key, app.getAsJsonObject().get(key));
                }
                apps.add(row);
            }
            return apps;
        }
        return null;
    }

    private Object ads(HttpExchange exchange, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        if (path.equals("getad")) {
            String appId = JsonParser.parseString(body(exchange)).getAsJsonObject().get("app_id").getAsString();
            JsonArray data = new JsonArray();
            data.add(otherApps(store(), appId).get(0));
            JsonObject ad = new JsonObject();
            ad.add("data", data);
            return ad;
        }
        return path.startsWith("image/") ? file("ads/" + path.substring("image/".length())) : null;
    }

    private static JsonArray otherApps(JsonObject store, String appId) {
        JsonArray others = new JsonArray();
        for (JsonElement app : store.getAsJsonArray("apps")) {
            if (!app.getAsJsonObject().get("app_id").getAsString().equals(appId)) {
                others.add(app);
            }
        }
        return others;
    }

    /** Each pack as the app reads it: id, name, icon (the tray path) and count (its sticker files). */
    private JsonArray packsJson(JsonArray packs) {
        JsonArray out = new JsonArray();
        for (JsonElement element : packs) {
            JsonObject pack = element.getAsJsonObject();
            String id = pack.get("id").getAsString();
            String[] files = new File(dataDir, "sticker_packs/" + id).list((dir, name) -> name.matches("image\\d+\\.webp"));
            JsonObject row = new JsonObject();
            row.add("id", pack.get("id"));
            row.add("name", pack.get("name"));
            row.addProperty("icon", "sticker_packs/" + id + "/tray.png");
            row.addProperty("count", files == null ? 0 : files.length);
            out.add(row);
        }
        return out;
    }

    /** [{outKey: value, sticker_packs: [...]}], one entry per distinct value of the packs' key, in order. */
    private JsonArray grouped(JsonArray packs, String key, String outKey) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement pack : packs) {
            groups.computeIfAbsent(pack.getAsJsonObject().get(key).getAsString(), k -> new JsonArray()).add(pack);
        }
        JsonArray out = new JsonArray();
        groups.forEach((value, members) -> {
            JsonObject group = new JsonObject();
            group.addProperty(outKey, value);
            group.add("sticker_packs", packsJson(members));
            out.add(group);
        });
        return out;
    }

    private File file(String path) {
        File file = new File(dataDir, path);
        return !path.contains("..") && file.isFile() ? file : null;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int read;
        try (InputStream in = exchange.getRequestBody()) {
            while ((read = in.read(data)) != -1) {
                buffer.write(data, 0, read);
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }
}
