package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the patient app's backend, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that answers every ApiUrls endpoint from an in-memory store
 * (Store) seeded from seed.json. Replies use the app's envelope {reCode, codeTxt, data}: "201" is
 * success, any other code carries a message the screens show. It reads GET query strings,
 * url-encoded and multipart bodies (the last value of a repeated key wins), keeps uploaded files and
 * serves them back under /files/. Its SMS gateway only writes the codes to System.out.
 *
 * Run:     java -cp classes:gson.jar server.StandInServer [port]      (port 8080 by default)
 * In-process: StandInServer s = new StandInServer(0, clock); s.start(); s.port(); s.lastCode(phone); s.stop();
 */
public final class StandInServer {

    static final String OK = "201";
    static final String FAILED = "400";
    static final String BAD_TOKEN = "401";
    static final Duration CODE_TTL = Duration.ofMinutes(5);

    /** Works out one endpoint's data from the request and the store, or throws Fail. */
    interface Handler {
        Object handle(Req r);
    }

    /** A refused request: its code and the Chinese message the screens show. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String message) {
            this(FAILED, message);
        }

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not the JSON envelope (web pages, files, payment notifications). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        Raw(String type, String body) {
            this(type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file part. */
    static final class Upload {
        String fileName;
        byte[] bytes;
    }

    /** One request: its parameters from the query string and the body, and its file parts. */
    static final class Req {
        final String method;
        final String host;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        Req(String method, String host) {
            this.method = method;
            this.host = host;
        }

        String p(String key) {
            return params.get(key);
        }

        /** A parameter that must be present and not blank. */
        String need(String key, String message) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(message);
            return v.trim();
        }

        int i(String key, int def) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数格式错误：" + key);
            }
        }

        /** Absolute address of a stored file on this machine, as the client reached it. */
        String url(String file) {
            return base() + file;
        }

        String base() {
            return "http://" + host + "/files/";
        }

        String root() {
            return "http://" + host + "/";
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean list;

        Route(Handler handler, boolean list) {
            this.handler = handler;
            this.list = list;
        }
    }

    private static final class SmsCode {
        final String code;
        final Instant expires;

        SmsCode(String code, Instant expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    final Store store;
    final Clock clock;
    private final int requestedPort;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService executor;

    public StandInServer(int port) {
        this(port, Clock.systemDefaultZone());
    }

    /** port 0 takes any free port; the clock decides "today" for the seed and the SMS code expiry. */
    public StandInServer(int port, Clock clock) {
        this.requestedPort = port;
        this.clock = clock;
        this.store = new Store(clock, StandInServer.class.getResourceAsStream("seed.json"));
        new AccountHandlers(this).register();
        new BookingHandlers(this).register();
        new RecordHandlers(this).register();
        new NoticeHandlers(this).register();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts listening on this machine's loopback address and returns the port. */
    public synchronized int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        return port();
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone (expired or not), or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            SmsCode c = codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    void route(String path, Handler handler) {
        routes.put(path, new Route(handler, false));
    }

    /** A list endpoint: its data is an array even on failure (parseResultList reads it regardless). */
    void listRoute(String path, Handler handler) {
        routes.put(path, new Route(handler, true));
    }

    // ---------------------------------------------------------------- SMS gateway

    void sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new SmsCode(code, clock.instant().plus(CODE_TTL)));
        System.out.println("[SMS] " + phone + " 验证码 " + code + "，" + CODE_TTL.toMinutes() + " 分钟内有效");
    }

    /** Accepts a code once; a wrong, used or expired code is refused. */
    void checkCode(String phone, String code) {
        SmsCode c = codes.get(phone);
        if (c == null || !c.code.equals(code)) throw new Fail("验证码错误");
        if (clock.instant().isAfter(c.expires)) throw new Fail("验证码已过期，请重新获取");
        codes.remove(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            System.out.println("[server] " + ex.getRequestMethod() + " /" + path);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Req r = new Req(ex.getRequestMethod(), host);
            Object reply;
            synchronized (store) {
                if (path.startsWith("files/")) {
                    byte[] body = store.files.get(path.substring("files/".length()));
                    if (body == null) {
                        send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    reply = new Raw(typeOf(path), body);
                } else {
                    Route route = routes.get(path);
                    if (route == null) {
                        send(ex, 404, "text/plain; charset=utf-8", "没有这个接口".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    readParams(ex, r);
                    try {
                        Object data = route.handler.handle(r);
                        reply = data instanceof Raw ? data : envelope(OK, "成功", data);
                    } catch (Fail f) {
                        reply = envelope(f.code, f.getMessage(), route.list ? new ArrayList<>() : null);
                    }
                }
            }
            if (reply instanceof Raw) send(ex, 200, ((Raw) reply).type, ((Raw) reply).body);
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String code, String text, Object data) {
        return Store.map("reCode", code, "codeTxt", text, "data", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** Query string first, then the body; a later value of a key replaces an earlier one. */
    private static void readParams(HttpExchange ex, Req r) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) readUrlEncoded(query, r);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) readMultipart(body, type, r);
        else readUrlEncoded(new String(body, StandardCharsets.UTF_8), r);
    }

    private static void readUrlEncoded(String text, Req r) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void readMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring("boundary=".length()).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int end = indexOf(body, delimiter, start);
            if (end < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = end - 2; // CRLF before the next delimiter
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    Upload u = new Upload();
                    u.fileName = fileName;
                    u.bytes = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
                    r.files.put(name, u);
                } else {
                    r.params.put(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), StandardCharsets.UTF_8));
                }
            }
            pos = end;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) return item.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
