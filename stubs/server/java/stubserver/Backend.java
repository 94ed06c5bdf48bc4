package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: HTTPS (key in /server.p12) on one port and plain HTTP on another,
 * both answering every route. State lives in memory, seeded from /seed.json.
 */
public class Backend {
    private static final String APP_ID = "YOUR_APP_ID", APP_PWD = "YOUR_APP_PASSWORD", AES_KEY = "YOUR_AES_KEY_16B";

    public final int httpsPort, httpPort;
    public final State state;
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private final Api api;
    private final Legacy legacy;

    /** Starts on loopback; port 0 picks a free port. */
    public static Backend start(int httpsPort, int httpPort) throws Exception {
        return new Backend(httpsPort, httpPort);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(b.baseUrl());
        System.out.println(b.fileUrl());
    }

    private Backend(int httpsPort, int httpPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        this.httpsPort = https.getAddress().getPort();
        this.httpPort = http.getAddress().getPort();
        state = new State(seed(), baseUrl(), fileUrl());
        api = new Api(state);
        legacy = new Legacy(state);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    private static String seed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Puts the state back to the seed. */
    public void reset() throws Exception {
        state.load(seed());
    }

    /** The API host (willingox.baseUrl). */
    public String baseUrl() {
        return "https://127.0.0.1:" + httpsPort;
    }

    /** The file host and base of the older API (willingox.fileUrl, and willingox.url with a '/' added). */
    public String fileUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    private static SSLContext ssl() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (path.startsWith("/rzn/mobileAp/") && path.endsWith(".do")) {
                send(ex, 200, "application/json", api.call(name(path), form(ex, body)));
            } else if (path.equals("/rzn/appAuth/getAppToken.do")) {
                send(ex, 200, "text/plain", Aes.encrypt(token(form(ex, body)), AES_KEY));
            } else if (path.equals("/rznupload/commonUploadOrDownload/uploadBackJson.do")
                    || path.equals("/rznupload/commonUploadOrDownload/uploadBackJsonForVideo.do")) {
                send(ex, 200, "application/json", Uploads.upload(state, type, body, path.endsWith("ForVideo.do")));
            } else if (path.equals("/rznupload/commonUploadOrDownload/delUpload.do")) {
                send(ex, 200, "application/json", Uploads.delete(state, form(ex, body)));
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (state) {
                    data = state.bytes.get(path.substring(7));
                }
                if (data == null) send(ex, 404, "text/plain", "no such file");
                else send(ex, 200, "application/octet-stream", data);
            } else if (path.startsWith("/rzn/include/")) {
                String page = Pages.page(state, path, form(ex, new byte[0]));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "<h1>not found</h1>" : page);
            } else if (path.startsWith("/mobileAp/") && path.endsWith(".shtml")) {
                String reply = legacy.call(name(path), form(ex, body), type, body);
                send(ex, reply == null ? 404 : 200, "application/json", reply == null ? "{\"resultcode\":-4}" : reply);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
            busy.decrementAndGet();
        }
    }

    /** True while no request is being answered. */
    public boolean idle() {
        return busy.get() == 0;
    }

    /** getAppToken: checks the app's id and password and hands out a token with its AES key. */
    private String token(Map<String, String> f) {
        if (!APP_ID.equals(f.get("appId")) || !APP_PWD.equals(f.get("appPwd"))) return State.o("code", -6).toString();
        String token = random(32), appkey = random(16), timeout = State.S(state.cfg, "appTimeout");
        synchronized (state) {
            state.t("tokens").add(State.o("token", token, "appkey", appkey, "imei", f.get("imeiStr"), "time", State.now()));
        }
        JsonObject r = Api.ok("app_token", token, "appkey", appkey, "appTimeout", timeout);
        return r.toString();
    }

    private static String random(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(r.nextInt(chars.length())));
        return b.toString();
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    }

    /** The query string and the url-encoded body, UTF-8. */
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        for (String s : new String[]{q, type.startsWith("application/x-www-form-urlencoded") ? new String(body, StandardCharsets.UTF_8) : null}) {
            if (s == null || s.isEmpty()) continue;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type.contains("charset") ? type : type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }
}
