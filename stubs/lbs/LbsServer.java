// A plain stand-in of the game's LBS server (not served, not to be had), for the example host:
// java stubs/lbs/LbsServer.java PORT TOKEN
// It listens on 127.0.0.1 and prints each request. A POST to /v1/<method> whose X-LBS-TOKEN is
// not TOKEN gets 401; otherwise its sender (the body's user.uid, else user.udid) is recorded at
// the query's lat/log. /v1/neighbor answers the other recorded senders, at most `limit` of them
// from `cursor`; any other method answers an acknowledgement naming it. Senders are kept while it runs.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LbsServer {
    /** The body's user object: its values are plain strings, so it holds no braces. */
    private static final Pattern USER = Pattern.compile("\"user\":(\\{[^{}]*\\})");

    /** Sender id -> {user object, lat, log}. */
    private static final Map<String, String[]> SENDERS = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        String token = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v1/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String reply;
            int status = 200;
            if (!"POST".equals(exchange.getRequestMethod())
                    || !token.equals(exchange.getRequestHeaders().getFirst("X-LBS-TOKEN"))) {
                status = 401;
                reply = "{\"error\":\"invalid X-LBS-TOKEN\"}";
            } else {
                reply = answer(exchange.getRequestURI().getPath().substring("/v1/".length()),
                        query(exchange.getRequestURI().getRawQuery()), body);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("LBS server stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (null != rawQuery) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String answer(String method, Map<String, String> params, String body) {
        String sender = null;
        Matcher user = USER.matcher(body);
        if (user.find()) {
            sender = field(user.group(1), "uid");
            if (sender.isEmpty()) {
                sender = field(user.group(1), "udid");
            }
            if (!sender.isEmpty() && params.containsKey("lat") && params.containsKey("log")) {
                SENDERS.put(sender, new String[]{user.group(1), params.get("lat"), params.get("log")});
            }
        }
        if (!"neighbor".equals(method)) {
            return "{\"method\":\"" + method + "\",\"status\":\"ok\"}";
        }
        List<String> results = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : SENDERS.entrySet()) {
            if (!entry.getKey().equals(sender)) {
                String[] s = entry.getValue();
                results.add("{\"user\":" + s[0] + ",\"location\":{\"lat\":" + Double.parseDouble(s[1])
                        + ",\"log\":" + Double.parseDouble(s[2]) + "}}");
            }
        }
        int from = Math.min(Integer.parseInt(params.getOrDefault("cursor", "0")), results.size());
        int limit = Integer.parseInt(params.getOrDefault("limit", "0"));
        int to = limit > 0 ? Math.min(from + limit, results.size()) : results.size();
        return "{\"results\":[" + String.join(",", results.subList(from, to)) + "]}";
    }

    /** A string field of a flat JSON object, "" when absent. */
    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object);
        return m.find() ? m.group(1) : "";
    }
}
