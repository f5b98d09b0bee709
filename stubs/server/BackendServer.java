/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement of the
 * tourist app's server (api/...), plus the two outside web services the app calls on their own
 * hosts (the AMap geocoder v3/geocode/geo and WeChat OAuth sns/...), a tiny object store the OSS
 * SDK uploads to, and a few static pages and placeholder images. JDK com.sun.net.httpserver and
 * Gson only. Listens on 127.0.0.1; state lives in memory, seeded from stubs/server/data.json.
 *
 * Start: BackendServer.start(port) / stop() / port(); or main(), which reads
 * stubs/server/server.properties (port=8866, overridable with -Dserver.port=...).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final Path objectDir;

    private BackendServer(int port, Path dataFile) throws IOException {
        backend = new Backend(JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject());
        objectDir = Files.createTempDirectory("backend-oss");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the data file from -Dserver.data or stubs/server/data.json. */
    public static BackendServer start(int port) {
        return start(port, Paths.get(System.getProperty("server.data", "stubs/server/data.json")));
    }

    public static BackendServer start(int port, Path dataFile) {
        try {
            return new BackendServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of the app's service host, ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The in-memory state, for tests that need to look at or change it. */
    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] files = objectDir.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        objectDir.toFile().delete();
    }

    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        File f = new File("stubs/server/server.properties");
        if (f.exists()) try (InputStream in = new FileInputStream(f)) { props.load(in); }
        int port = Integer.parseInt(System.getProperty("server.port", props.getProperty("port", "8866")).trim());
        String data = System.getProperty("server.data", props.getProperty("data", "stubs/server/data.json")).trim();
        BackendServer s = start(port, Paths.get(data));
        System.out.println("backend stand-in listening on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            String method = ex.getRequestMethod().toUpperCase();
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            String base = "http://" + host + "/";
            if (path.startsWith("api/")) {
                Backend.Req r = request(ex, body, base, host);
                JsonObject env = backend.call(path, r);
                send(ex, 200, "application/json; charset=utf-8", backend.render(env, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("v3/geocode/geo") || path.startsWith("sns/")) {
                Backend.Req r = request(ex, body, base, host);
                JsonObject raw = path.startsWith("sns/") ? backend.weChat(path, r) : backend.geocode(r);
                send(ex, 200, "application/json; charset=utf-8", backend.render(raw, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("static/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(11, path.length() - 4)));
            } else if (path.startsWith("static/")) {
                String page = backend.page(path.substring(7));
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.replace("@base@", base).getBytes(StandardCharsets.UTF_8));
            } else {
                objectStore(ex, method, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query params, plus string fields of a JSON-object body (the rewritten form posts), plus a urlencoded form. */
    private Backend.Req request(HttpExchange ex, byte[] body, String base, String host) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        JsonElement json = null;
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                json = null;
            }
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonPrimitive() && !params.containsKey(e.getKey()))
                        params.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(v.getAsString());
                }
            }
        } else if (type.contains("x-www-form-urlencoded") && !text.isEmpty()) {
            parseQuery(text, params);
        }
        return new Backend.Req(params, json, ex.getRequestHeaders().getFirst("Authorization"), base, host);
    }

    private static void parseQuery(String raw, Map<String, List<String>> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ------------------------------------------------------------------ object store (OSS)

    /**
     * PUT stores the object under its path (path style: /bucket/key, which the OSS SDK uses for an
     * IP endpoint), GET/HEAD returns it, DELETE removes it. Answers like OSS: ETag and a request id.
     */
    private void objectStore(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if (path.isEmpty() || path.contains("..")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = objectDir.resolve(path.replace('/', '!'));
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        // Unlike OSS, which checks the request signature in the Authorization header and rejects a
        // bad one, this stub ignores credentials entirely and never checks that the bucket exists.
        // A POST body is stored whole as the object, whereas OSS form upload takes a multipart
        // form whose file field holds the object.
        if (method.equals("PUT") || method.equals("POST")) {
            Files.write(file, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Files.write(objectDir.resolve(path.replace('/', '!') + ".type"), String.valueOf(type == null ? "application/octet-stream" : type).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body).toUpperCase() + "\"");
            send(ex, 200, "application/xml", new byte[0]);
        } else if (method.equals("DELETE")) {
            Files.deleteIfExists(file);
            send(ex, 204, "application/xml", new byte[0]);
        } else if (Files.exists(file)) {
            Path typeFile = objectDir.resolve(path.replace('/', '!') + ".type");
            String type = Files.exists(typeFile) ? new String(Files.readAllBytes(typeFile), StandardCharsets.UTF_8) : "application/octet-stream";
            // The file extension overrides the stored type here for .png, .jpg and .jpeg, while
            // OSS returns the Content-Type saved at upload.
            if (path.endsWith(".png")) type = "image/png";
            if (path.endsWith(".jpg") || path.endsWith(".jpeg")) type = "image/jpeg";
            // Any Range header is ignored and the whole object is always sent, while OSS answers a
            // valid Range with 206 and only the requested bytes.
            byte[] data = Files.readAllBytes(file);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data).toUpperCase() + "\"");
            send(ex, 200, type, data);
        } else {
            // An OSS error body also carries Message, RequestId and HostId, but this one holds
            // only the Code.
            send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ placeholder images

    /** A 96x96 solid PNG of the colour named by six hex digits (placeholder photos and avatars). */
    static byte[] png(String hex) throws IOException {
        int rgb;
        try {
            rgb = Integer.parseInt(hex.length() == 6 ? hex : "9e9e9e", 16);
        } catch (NumberFormatException e) {
            rgb = 0x9e9e9e;
        }
        int w = 96, h = 96;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }

    static JsonArray arr() {
        return new JsonArray();
    }
}
