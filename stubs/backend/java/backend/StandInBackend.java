// Stand-in for the app's own backend (hosts api.example and textapp.example), which can't be had
// here. It answers what the app's API interfaces ask for, worked out from its data file
// (backend/data.tsv), and serves backend/ad.png for each image that an ad names. start() points the
// JVM's http.proxyHost and http.proxyPort at it, so the app's URLs stay as they are.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves HTTP on a free loopback port, and start() sets http.proxyHost and http.proxyPort so the
 * JVM's proxy-aware clients send their plain-HTTP requests to it. The constructor parses the
 * tab-separated records once, skipping blank and # lines, and every reply is built from them.
 * handle() logs each URI and answers 503 while failing is set. Otherwise it serves paged articles
 * (10 per page, so 23 articles give 3 pages; a page below 1 gives empty data), launch or exit ads
 * as JSON, or the bundled PNG for any ad image path, and 404 for anything else.
 */
public class StandInBackend {
    public static final int PAGE_SIZE = 10;

    /** Each request's URI, in the order they arrived. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** While set, every request is answered with 503 Service Unavailable and no body. */
    public volatile boolean failing;
    private final List<String[]> records = new ArrayList<>();
    private HttpServer server;

    public StandInBackend(String data) {
        for (String line : data.split("\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\t"));
            }
        }
    }

    /** The data file that ships with the stand-in. */
    public static String defaultData() throws IOException {
        return new String(read("backend/data.tsv"), StandardCharsets.UTF_8);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one kind ("article", "launch" or "exit") under one key, in file order. */
    public List<String[]> records(String kind, String key) {
        List<String[]> found = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(kind) && record[1].equals(key)) {
                found.add(record);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        if (failing) {
            send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        Object reply = null;
        if (path.equals("/article/") && query.containsKey("category") && query.containsKey("page")) {
            reply = page(query.get("category"), query.get("page"));
        } else if (path.equals("/api/textApp/appsadds/") && query.containsKey("app")) {
            reply = ads("launch", query.get("app"));
        } else if (path.matches("/api/textApp/listadds/\\d+/")) {
            String app = path.substring("/api/textApp/listadds/".length(), path.length() - 1);
            reply = Collections.singletonList(Collections.singletonMap("advertisement", ads("exit", app)));
        } else if (isAdImage(path)) {
            send(exchange, 200, "image/png", read("backend/ad.png"));
            return;
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> page(String category, String page) {
        int number;
        try {
            number = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return null;
        }
        List<Map<String, String>> articles = new ArrayList<>();
        for (String[] record : records("article", category)) {
            Map<String, String> article = new LinkedHashMap<>();
            article.put("title", record[2]);
            article.put("text", record[3]);
            articles.add(article);
        }
        int from = Math.min(Math.max(number - 1, 0) * PAGE_SIZE, articles.size());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("totalPages", (articles.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.put("data", number < 1 ? Collections.emptyList()
                : articles.subList(from, Math.min(from + PAGE_SIZE, articles.size())));
        return reply;
    }

    private List<Map<String, Object>> ads(String kind, String app) {
        List<Map<String, Object>> ads = new ArrayList<>();
        for (String[] record : records(kind, app)) {
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("image", record[2]);
            ad.put("app", Integer.valueOf(app));
            ad.put("playURL", record[3]);
            ads.add(ad);
        }
        return ads;
    }

    private boolean isAdImage(String path) {
        for (String[] record : records) {
            if ((record[0].equals("launch") || record[0].equals("exit"))
                    && path.equals(URI.create(record[2]).getPath())) {
                return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = StandInBackend.class.getClassLoader().getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }
}
