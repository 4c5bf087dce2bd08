/*
 * STAND-IN for the task platform's server, which can't be had here. A small working replacement
 * on 127.0.0.1 (a free port), started in-process by the tests and the example. Its apps, orders,
 * collections and missions come from platform-data.json beside it (stubs/data); users and logs
 * are kept in memory for the server's lifetime.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PlatformServer {
    private final HttpServer server;
    private final JSONObject data;
    /** appId + "/" + thirdUserId to the user's record: id and the device params it sent. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private PlatformServer() throws IOException {
        data = new JSONObject(new String(read(resource("platform-data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public static PlatformServer start() throws IOException {
        PlatformServer platform = new PlatformServer();
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The error and crash reports received, oldest first. */
    public List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /** How many requests reached the path. */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        hits.merge(path, 1, Integer::sum);
        try {
            if (path.startsWith("/files/")) {
                byte[] file = read(resource("files/" + path.substring(7)));
                send(exchange, 200, "application/octet-stream", file);
            } else if (path.startsWith("/h5/")) {
                page(exchange, path.substring(4));
            } else if (path.equals("/api/gateway/log/list")) {
                send(exchange, 200, new JSONArray(logs));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, new JSONObject().put("code", 200).put("msg", "success").put("result", api(path, body)));
            } else {
                throw new Failure(404, "unknown path " + path);
            }
        } catch (Failure failure) {
            send(exchange, failure.status, new JSONObject().put("code", failure.status).put("msg", failure.getMessage()));
        } catch (Exception e) {
            send(exchange, 400, new JSONObject().put("code", 400).put("msg", "bad request: " + e.getMessage()));
        }
    }

    private Object api(String path, JSONObject body) throws Exception {
        switch (path) {
            case "/api/gateway/user/save":
                return register(body);
            case "/api/gateway/log/save":
                logs.add(body);
                return JSONObject.NULL;
            case "/order/api/order/general-order/getOrderListNew": {
                user(body);
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject order : list("orders")) {
                    if (body.optInt("collectionId") > 0 && order.getInt("collectionId") != body.getInt("collectionId")) continue;
                    if (body.optInt("platformId") > 0 && order.getInt("platformId") != body.getInt("platformId")) continue;
                    orders.add(order);
                }
                Comparator<JSONObject> byPrice = Comparator.comparingDouble(o -> o.getDouble("price"));
                int sortStyle = body.optInt("sortStyle");
                orders.sort(sortStyle == 1 ? byPrice : sortStyle == 2 ? byPrice.reversed() : Comparator.comparingInt(o -> o.getInt("id")));
                return page(orders, body);
            }
            case "/order/api/order/order-type-collection/getCollection":
                user(body);
                return new JSONArray(list("collections"));
            case "/order/api/mission/mission-record/getMyApplyMission":
                return new JSONArray(missions(user(body), 1));
            case "/order/api/mission/mission-record/missionRecordQueryByUser":
                return page(missions(user(body), body.optInt("submitStatus")), body);
            default:
                throw new Failure(404, "unknown path " + path);
        }
    }

    private JSONObject register(JSONObject body) throws Exception {
        String appId = app(body);
        String thirdUserId = body.optString("thirdUserId");
        if (thirdUserId.isEmpty()) throw new Failure(400, "thirdUserId missing");
        JSONObject device = new JSONObject(new String(Base64.getMimeDecoder().decode(body.getString("params")), StandardCharsets.UTF_8));
        JSONObject user = users.computeIfAbsent(appId + "/" + thirdUserId,
                key -> new JSONObject().put("id", String.valueOf(10001 + users.size())));
        user.put("device", device);
        String base = baseUrl() + "/h5/";
        JSONObject entries = new JSONObject()
                .put("orderUrl", base + "order?uid=" + user.getString("id"))
                .put("missionUrl", base + "mission?uid=" + user.getString("id"))
                .put("myOrderUrl", base + "my-order?uid=" + user.getString("id"))
                .put("myMissionUrl", base + "my-mission?uid=" + user.getString("id"));
        return new JSONObject().put("id", user.getString("id")).put("sdkEntryMap", entries);
    }

    /** Checks appId and appSecret against the known apps and gives the appId. */
    private String app(JSONObject body) throws Failure {
        for (JSONObject app : list("apps")) {
            if (app.getString("appId").equals(body.optString("appId"))) {
                if (app.getString("appSecret").equals(body.optString("appSecret"))) return app.getString("appId");
                throw new Failure(401, "appSecret is wrong for appId " + body.optString("appId"));
            }
        }
        throw new Failure(401, "unknown appId " + body.optString("appId"));
    }

    /** The registered user the request names; its userId must be the one registration gave. */
    private String user(JSONObject body) throws Failure {
        String key = app(body) + "/" + body.optString("thirdUserId");
        JSONObject user = users.get(key);
        if (user == null || !user.getString("id").equals(body.optString("userId"))) {
            throw new Failure(403, "user not registered: " + body.optString("thirdUserId"));
        }
        return key;
    }

    private List<JSONObject> missions(String userKey, int submitStatus) {
        List<JSONObject> missions = new ArrayList<>();
        for (JSONObject mission : list("missions")) {
            if (!userKey.equals(mission.getString("appId") + "/" + mission.getString("thirdUserId"))) continue;
            if (submitStatus > 0 && mission.getInt("submitStatus") != submitStatus) continue;
            missions.add(mission);
        }
        return missions;
    }

    private static JSONObject page(List<JSONObject> items, JSONObject body) {
        int current = Math.max(1, body.optInt("current", 1));
        int size = Math.max(1, body.optInt("size", 10));
        JSONArray records = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(items.size(), current * size); i++) records.put(items.get(i));
        return new JSONObject().put("records", records).put("total", items.size()).put("current", current).put("size", size);
    }

    private void page(HttpExchange exchange, String name) throws Exception {
        if (!List.of("order", "mission", "my-order", "my-mission").contains(name)) throw new Failure(404, "no page " + name);
        String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    private InputStream resource(String name) throws Failure {
        InputStream in = PlatformServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null || name.contains("..")) throw new Failure(404, "no such file " + name);
        return in;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
