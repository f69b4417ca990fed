/*
 * Stand-in for the warehouse backend (not the real server): a small HTTP server on 127.0.0.1 that
 * holds its data in memory, loaded from stubs/wms-server/data.json, and answers the endpoints the app
 * calls in the shapes its models read. Each area of the API registers its routes in its own class.
 * Run alone (127.0.0.1:8080): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=wms.server.WmsServer
 */
package wms.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WmsServer {
    /** Answers one request from its JSON body (empty for GET). */
    public interface Handler {
        Object handle(JSONObject body);
    }

    public static final File HOME = new File(System.getProperty("wms.home", "stubs/wms-server"));

    public final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public WmsServer() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()),
                StandardCharsets.UTF_8));
        SystemApi.register(this);
        PurchaseApi.register(this);
        MiscApi.register(this);
        WorkOrderApi.register(this);
        SubcontractApi.register(this);
        TransferApi.register(this);
    }

    /** Paths match without regard to case or a trailing slash. */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    private static String key(String path) {
        String p = path.toLowerCase();
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/images/")) {
            File f = new File(new File(HOME, "images"), new File(path).getName());
            if (f.isFile()) {
                out = Files.readAllBytes(f.toPath());
                type = "image/jpeg";
            } else {
                status = 404;
                out = new byte[0];
            }
        } else {
            Handler h = routes.get(key(path));
            if (h == null) {
                status = 404;
                out = JSON.toJSONString(saved(false, "no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body;
                try {
                    body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
                } catch (RuntimeException e) {
                    body = null;
                }
                Object reply = body == null ? saved(false, "bad JSON: " + text)
                        : h.handle(body);
                out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply of a lookup: success, message and the found item under key (item or items). */
    public static JSONObject lookup(boolean success, String message, String key, Object value) {
        JSONObject r = new JSONObject(true);
        r.put("success", success);
        r.put("message", message);
        if (value != null) {
            r.put(key, value);
        }
        return r;
    }

    /** The reply of a save. */
    public static JSONObject saved(boolean success, String message) {
        JSONObject r = new JSONObject(true);
        r.put("IsSuccess", success);
        r.put("Message", message);
        return r;
    }

    /** The user whose name and password the body carries (keys user and pass), or null. */
    public JSONObject user(JSONObject body) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("name").equals(body.getString("user")) && u.getString("pass").equals(body.getString("pass"))) {
                return u;
            }
        }
        return null;
    }

    /** The first object in the list whose field equals value (compared as text), or null. */
    public static JSONObject find(JSONArray list, String field, Object value) {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (String.valueOf(o.get(field)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** Every label of every area: each area section of the data may hold a "labels" array. */
    public List<JSONObject> labels() {
        List<JSONObject> all = new ArrayList<>();
        for (Object section : data.values()) {
            if (section instanceof JSONObject && ((JSONObject) section).containsKey("labels")) {
                for (Object o : ((JSONObject) section).getJSONArray("labels")) {
                    all.add((JSONObject) o);
                }
            }
        }
        return all;
    }

    /** The label with this barcode (field "barcode") in any area, or null. */
    public JSONObject label(String barcode) {
        for (JSONObject l : labels()) {
            if (l.getString("barcode").equals(barcode)) {
                return l;
            }
        }
        return null;
    }

    /** The store (data "system"."stores") whose field equals value (compared as text), or null. */
    public JSONObject store(String field, Object value) {
        return find(data.getJSONObject("system").getJSONArray("stores"), field, value);
    }

    /**
     * A label as the app's StockRecord reads it: category is the material, code the batch, warehouse and
     * location the store and cell, batch the store's id, weight and price the qty, notice the remark.
     */
    public JSONObject record(JSONObject l) {
        JSONObject store = store("FNumber", l.getString("store"));
        JSONObject r = new JSONObject(true);
        r.put("barcode", l.get("barcode"));
        r.put("category", l.get("material"));
        r.put("name", l.get("name"));
        r.put("unit", l.get("unit"));
        r.put("code", l.get("batch"));
        r.put("lot", l.get("batch"));
        r.put("batch", store == null ? "" : store.getString("FStockID"));
        r.put("warehouse", l.get("store"));
        r.put("location", l.get("cell"));
        r.put("spec", l.get("model"));
        r.put("weight", l.get("qty"));
        r.put("price", l.get("qty"));
        r.put("notice", l.get("notice"));
        return r;
    }

    public static void main(String[] args) throws IOException {
        WmsServer server = new WmsServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("wms-server listening on " + server.url());
    }
}
