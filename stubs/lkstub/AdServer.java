/*
 * Stand-in for the ad server of com.fc.lk.sdk, not the real one: a small HTTP server written from
 * the SDK's own protocol, for the tests and for trying the SDK on this machine. It serves the ads
 * of ads.properties beside it (one a slot), the files of files/, and keeps every report.
 *
 * Start: java stubs/lkstub/AdServer.java [port [folder]]   (defaults 8765 and stubs)
 */
package lkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServer {

    public final HttpServer server;
    /** Each report received, as its query parameters, in the order they came. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final Properties ads = new Properties();
    private final File folder;

    public AdServer(File folder, int port) throws IOException {
        this.folder = folder;
        try (Reader reader = new InputStreamReader(
                new FileInputStream(new File(folder, "ads.properties")), StandardCharsets.UTF_8)) {
            ads.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad", this::ad);
        server.createContext("/report", this::report);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AdServer(new File(args.length > 1 ? args[1] : "stubs"), port);
        System.out.println("ad server stand-in on http://localhost:" + port + "/");
    }

    private void ad(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!ads.getProperty("appKey").equals(query.get("appKey"))) {
            answer(exchange, "{\"code\":1001,\"msg\":\"invalid appKey\"}");
            return;
        }
        String slot = query.get("adSlotId");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        StringBuilder data = new StringBuilder("{\"adSlotId\":").append(slot);
        boolean found = false;
        for (String name : new TreeSet<>(ads.stringPropertyNames())) {
            if (name.startsWith(slot + ".")) {
                found = true;
                String value = ads.getProperty(name).replace("{base}", base);
                data.append(",\"").append(name.substring(slot.length() + 1)).append("\":")
                        .append(value.matches("-?\\d+|true|false") ? value : quote(value));
            }
        }
        if (!found) {
            answer(exchange, "{\"code\":1002,\"msg\":" + quote("no ad for slot " + slot) + "}");
        } else {
            answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}}");
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        reports.add(query);
        answer(exchange, ads.getProperty("appKey").equals(query.get("appKey"))
                ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1001,\"msg\":\"invalid appKey\"}");
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(folder, "files"),
                exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || file.getName().startsWith(".")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/vnd.android.package-archive";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
