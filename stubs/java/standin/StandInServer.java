/*
 * STAND-IN for the game platform's sign-in and billing backend — NOT the real backend.
 * A small HTTP server (the JDK's com.sun.net.httpserver, nothing else) that keeps its state in memory and
 * computes every reply from the request and that state. It completes no payment: no order or pay log ever
 * becomes paid, and its pay page never reports success.
 *
 * Serves: POST /<endpoint> for every NetRequestURL constant (form, multipart, JSON or query parameters);
 * GET /static/... a placeholder PNG; GET /page/... (and /index/agreement) a plain HTML page; GET /apk/... a small file for the
 * update download; PUT /<bucket>/<key> (the OSS upload stand-in; the bytes are kept) and GET of the same.
 * SMS codes are printed on stdout as "SMS <mobile> <type> <code>".
 *
 * Run: java -cp <classes> standin.StandInServer [port]  (default 8787; binds 127.0.0.1, or -Dstandin.bind=ADDR).
 * Settings: see Config (system properties standin.<field>).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The stand-in backend: start(port) in a test JVM, or main() from the command line. */
public class StandInServer {
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

    /** The settings, mutable at run time. */
    public final Config config = new Config();
    final Store store = new Store();
    private final Api api;
    private final int port;
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        this.port = port;
        config.applySystemProperties();
        api = new Api(store, config, port);
        String bind = System.getProperty("standin.bind");
        InetAddress address = bind == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the stand-in on a port once per JVM; later calls return the running one. */
    public static synchronized StandInServer start(int port) throws IOException {
        StandInServer s = RUNNING.get(port);
        if (s == null) {
            s = new StandInServer(port);
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port);
        System.out.println("stand-in listening on " + port);
        System.out.flush();
        Thread.currentThread().join(); // until killed
    }

    /** The last code sent for (mobile, type), or null. */
    public String smsCode(String mobile, String type) {
        synchronized (store) {
            Store.Sms s = store.sms.get(mobile + "|" + type);
            return s == null ? null : s.code;
        }
    }

    /** The role records setUserPlayInfo kept for the account's sub-accounts ("serverid/roleid" → fields). */
    public Map<String, Map<String, String>> roles(String username) {
        synchronized (store) {
            Map<String, Map<String, String>> roles = new LinkedHashMap<>();
            for (Store.Sub s : store.subs) {
                if (s.account.username.equals(username)) roles.putAll(s.roles);
            }
            return roles;
        }
    }

    /** Whether the account has an open play session (opened by a sub-account's login, closed by offline or logout). */
    public boolean inGame(String username) {
        synchronized (store) {
            for (Store.Token t : store.tokens.values()) {
                if (t.account.username.equals(username) && t.sessionStart > 0) return true;
            }
            return false;
        }
    }

    /**
     * The service staff's reply to feedback `id` (the id subOpinion answers and getFeedBack lists): the player's
     * feedback list then shows it as replied and unread. False if there is no such feedback.
     */
    public boolean replyFeedback(int id, String reply) {
        synchronized (store) {
            for (Store.Opinion o : store.opinions) {
                if (o.id == id) {
                    o.replyMessage = reply;
                    o.replyCreatetime = Store.now();
                    o.status = 1;
                    o.isRead = 0;
                    return true;
                }
            }
            return false;
        }
    }

    /** Gives the account a voucher (balancepay, usable for any order) of this many yuan, named "<money>元代金券". */
    public void giveVoucher(String username, double money) {
        synchronized (store) {
            long now = System.currentTimeMillis();
            store.ticket(store.accountByUsername(username), "balancepay", money, 0, money + "元代金券", "全场通用",
                    "可抵扣订单金额，不找零", now, now + 30 * Store.DAY);
        }
    }

    /** Lets every login token run out now, as time would: the next request with one answers 1001. */
    public void expireTokens() {
        synchronized (store) {
            for (Store.Token t : store.tokens.values()) t.expires = System.currentTimeMillis();
        }
    }

    /** The portrait URL uploadPortrait stored for an account ("" if none), or null if there is no such account. */
    public String portrait(String username) {
        synchronized (store) {
            Store.Account a = store.accountByUsername(username);
            return a == null ? null : a.portrait;
        }
    }

    /** A copy of the objects the OSS stand-in keeps, "bucket/key" → bytes. */
    public Map<String, byte[]> objects() {
        synchronized (store) {
            return new HashMap<>(store.objects);
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP ----------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/static/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/page/") || path.equals("/index/agreement")) {
                String html;
                synchronized (store) {
                    html = api.page(path);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        "stand-in update file: not an Android package\n".getBytes(StandardCharsets.UTF_8));
            } else if (!method.equals("PUT") && Api.ENDPOINTS.contains(name)) {
                Api.Req r = new Api.Req(params(ex));
                String json;
                synchronized (store) {
                    json = api.handle(name, r);
                }
                System.out.println("API " + name + " -> " + json.substring(0, json.indexOf(',')));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT") && path.indexOf('/', 1) > 1) {
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (store) {
                    store.objects.put(path.substring(1), body);
                }
                System.out.println("OSS PUT " + path + " (" + body.length + " bytes)");
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                ex.getResponseHeaders().add("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
                ex.sendResponseHeaders(200, -1);
            } else {
                byte[] object;
                synchronized (store) {
                    object = store.objects.get(path.length() > 1 ? path.substring(1) : "");
                }
                if (object != null && method.equals("GET")) {
                    send(ex, 200, "application/octet-stream", object);
                } else {
                    send(ex, 404, "application/json; charset=utf-8",
                            "{\"code\":404,\"msg\":\"not found\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"code\":500,\"msg\":\"stand-in error\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string plus the body: x-www-form-urlencoded (the SDK's xUtils POST), multipart or JSON. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll("(?i).*boundary=\"?([^\";]+).*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (split < 0 || n < 0 || n > split) continue;
                String key = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                // a file part keeps its bytes (one char each); a text part is UTF-8
                boolean file = part.substring(0, split).contains("filename=");
                p.put(key, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.contains("json")) {
            try {
                Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
                if (o instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        Object v = e.getValue();
                        if (v != null) p.put(String.valueOf(e.getKey()), v instanceof String ? (String) v : Json.write(v));
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // not JSON after all: no body parameters
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                // a malformed pair is skipped
            }
        }
    }

    // ---- placeholder image, OSS checksums -----------------------------------------------------------------

    /** A 64x64 one-colour PNG; the colour follows the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        int size = 64, h = path.hashCode();
        byte[] rgb = {(byte) (0x40 + (h & 0x7f)), (byte) (0x40 + ((h >> 8) & 0x7f)), (byte) (0x40 + ((h >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) z.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (x-oss-hash-crc64ecma). */
    static long crc64(byte[] b) {
        long crc = ~0L;
        for (byte x : b) {
            crc ^= x & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}
