// Stand-in for the game's server, which is not rebuilt here: a small server on loopback that checks
// each request's sign with the app key and answers from what it is sent.
// Run: java stubs/server/GameServer.java PORT APP_KEY
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    static final Map<String, Integer> levels = new ConcurrentHashMap<>();
    static final Map<String, Long> playSeconds = new ConcurrentHashMap<>();
    static String appKey;
    static int port;

    public static void main(String[] args) throws IOException {
        port = Integer.parseInt(args[0]);
        appKey = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("game server on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> param = parse(query != null ? query
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println(path + " " + param);
        String orderData = "{\"game_order_id\":\"" + param.getOrDefault("game_order_id", "") + "\"}";
        String reply;
        if (path.equals("/game.html")) {
            send(exchange, "text/html", "<!DOCTYPE html><html><head><title>H5 Game</title></head>"
                    + "<body><h1>H5 Game</h1></body></html>");
            return;
        } else if (path.equals("/order/pay")) {
            // The pay platform's notice: ?game_order_id=ID
            paidOrders.add(param.get("game_order_id"));
            reply = reply(0, "ok", orderData);
        } else if (path.equals("/role/level")) {
            // The game's own call: ?roleid=ID&level=N
            levels.put(param.get("roleid"), Integer.parseInt(param.get("level")));
            reply = reply(0, "ok", "{}");
        } else if (!signIsGood(param)) {
            reply = reply(2, "签名错误", orderData);
        } else if (path.equals("/conf")) {
            reply = reply(0, "ok", "{\"h5url\":\"http://127.0.0.1:" + port + "/game.html\"}");
        } else if (path.equals("/start")) {
            reply = reply(0, "ok", "{}");
        } else if (path.equals("/order/check")) {
            reply = paidOrders.contains(param.get("game_order_id"))
                    ? reply(0, "paid", orderData) : reply(1, "not paid", orderData);
        } else if (path.equals("/role/time")) {
            String roleid = param.get("roleid");
            long seconds = playSeconds.merge(roleid, Long.parseLong(param.get("seconds")), Long::sum);
            reply = reply(0, "ok", "{\"level\":" + levels.getOrDefault(roleid, 0) + ",\"seconds\":" + seconds + "}");
        } else {
            reply = reply(404, "unknown path", "{}");
        }
        System.out.println("  -> " + reply);
        send(exchange, "application/json", reply);
    }

    static String reply(int ret, String msg, String data) {
        return "{\"ret\":" + ret + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}";
    }

    /** The app's rule: the parameters but sign, sorted by name as name=value joined with &, then the key. */
    static boolean signIsGood(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(param.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> param = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                param.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return param;
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
