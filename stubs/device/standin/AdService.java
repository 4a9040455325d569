/*
 * Stand-in for the ad service and the referral service, which can't be had here: one HTTP server
 * on 127.0.0.1 (a free port). POST .../display_ads answers the places JSON it was given; every
 * POST (display_ads, download_app, the referral path) is recorded with its form fields; GET
 * serves the files beside the JSON (the apps' icons). start() points the app at it: the address
 * MakSekure's stand-in returns ("ads.service.url") and, for Tracker's fixed address, the JVM's
 * http.proxyHost / http.proxyPort.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdService {

    /** Each POST seen: its path and its form fields. */
    public final List<Map.Entry<String, Map<String, String>>> posts = Collections.synchronizedList(new ArrayList<>());
    private final File placesJson;
    private final HttpServer server;

    private AdService(File placesJson) throws IOException {
        this.placesJson = placesJson;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdService start(File placesJson) throws IOException {
        AdService service = new AdService(placesJson);
        String port = String.valueOf(service.server.getAddress().getPort());
        System.setProperty("ads.service.url", "http://127.0.0.1:" + port + "/api/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return service;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("ads.service.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The form fields of the POSTs seen so far to a path that ends in the given name. */
    public List<Map<String, String>> postsTo(String name) {
        List<Map<String, String>> forms = new ArrayList<>();
        synchronized (posts) {
            for (Map.Entry<String, Map<String, String>> post : posts) {
                if (post.getKey().endsWith(name)) {
                    forms.add(post.getValue());
                }
            }
        }
        return forms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            posts.add(new AbstractMap.SimpleEntry<>(path, form));
            body = path.endsWith("/display_ads") ? Files.readAllBytes(placesJson.toPath()) : "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(placesJson.getParentFile(), new File(path).getName());
            status = file.isFile() ? 200 : 404;
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
