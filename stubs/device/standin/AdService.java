/*
 * Stand-in for the ad service and the referral service, which can't be had here: one HTTP server
 * on 127.0.0.1 (a free port). POST .../display_ads answers the places JSON it was given; every
 * POST (display_ads, download_app, the referral path) is recorded with its form fields; GET
 * serves the files beside the JSON (the apps' icons). start() points the app at it: the address
 * MakSekure's stand-in returns ("ads.service.url"), for the icons' addresses the JVM's
 * http.proxyHost / http.proxyPort, and for Tracker's fixed https address https.proxyHost /
 * https.proxyPort: a proxy that takes each CONNECT itself, as that host, with a certificate that
 * keytool makes for it and that only this JVM trusts, and hands the request on to the server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class AdService {

    /** Each POST seen: its path and its form fields. */
    public final List<Map.Entry<String, Map<String, String>>> posts = Collections.synchronizedList(new ArrayList<>());
    /** Each host:port that a CONNECT asked for, through the https proxy. */
    public final List<String> tunnels = Collections.synchronizedList(new ArrayList<>());
    private final File placesJson;
    private final HttpServer server;
    private final ServerSocket proxy;
    private static SSLContext tls;
    private static final SSLSocketFactory clientDefault = HttpsURLConnection.getDefaultSSLSocketFactory();

    private AdService(File placesJson) throws IOException {
        this.placesJson = placesJson;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public static AdService start(File placesJson) throws IOException {
        AdService service = new AdService(placesJson);
        String port = String.valueOf(service.server.getAddress().getPort());
        System.setProperty("ads.service.url", "http://127.0.0.1:" + port + "/api/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(service.proxy.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return service;
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("ads.service.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(clientDefault);
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** A key and certificate for the referral host, made once per JVM; trusted as the only anchor. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = Files.createTempDirectory("referrals").resolve("referrals.p12").toFile();
                char[] password = "standin".toCharArray();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "referrals", "-keyalg", "RSA", "-dname", "CN=referrals.example", "-ext", "SAN=dns:referrals.example",
                        "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                keytool.waitFor();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /**
     * Answers a CONNECT, takes the TLS session as the asked host and pipes the request and its
     * answer between it and the server.
     */
    private void tunnel(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                client.close();
                return;
            }
            head.append((char) c);
        }
        tunnels.add(head.toString().split(" ")[1]);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
        secure.setUseClientMode(false);
        Socket plain = new Socket("127.0.0.1", server.getAddress().getPort());
        daemon(() -> {
            secure.getInputStream().transferTo(plain.getOutputStream());
            plain.shutdownOutput();
        });
        try {
            plain.getInputStream().transferTo(secure.getOutputStream());
        } finally {
            secure.close();
            plain.close();
        }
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
