/*
 * Stand-in for the app's PHP service (index.php?g=..&m=..&a=..), for tests and local runs.
 * A plain JDK HTTP server on a loopback port; all state lives in memory, seeded from seed.json.
 * It is not the real service: it answers the calls the app makes, with the keys its callers read.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CampusServer {

    /** One endpoint: computes the answer from the call and the store. */
    public interface Handler {
        JsonElement handle(Call c);
    }

    /** A refused call: answered as {"sta": sta, "err": err}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String sta;

        Fail(String sta, String err) {
            super(err);
            this.sta = sta;
        }
    }

    /** One uploaded file of a multipart post. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The request as the handlers see it: query plus form (or multipart) fields, and the files. */
    public static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        final Store store;

        Call(Store store) {
            this.store = store;
        }

        /** The value of a parameter, "" when absent. */
        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public boolean has(String key) {
            return params.containsKey(key);
        }

        /** The first of several accepted names that was sent. */
        public String any(String... keys) {
            for (String k : keys) {
                if (has(k)) {
                    return p(k);
                }
            }
            return "";
        }

        /** A parameter that must not be empty. */
        public String need(String key, String err) {
            String v = p(key);
            if (v.isEmpty()) {
                throw new Fail("0", err);
            }
            return v;
        }

        /** The user named by uid; when tok is sent too it must be that user's token. */
        public JsonObject user() {
            JsonObject u = store.t("users").get(p("uid"));
            if (u == null) {
                throw new Fail("0", "请先登录");
            }
            if (has("tok") && !p("tok").equals(Store.s(u, "tok"))) {
                throw new Fail("0", "登录已过期，请重新登录");
            }
            return u;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final String address;
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastServed = System.currentTimeMillis();

    private CampusServer(HttpServer http) {
        this.http = http;
        this.address = "http://127.0.0.1:" + http.getAddress().getPort();
        this.store = Store.load("127.0.0.1:" + http.getAddress().getPort());
        new AccountApi(store).register(this);
        new HomeApi(store).register(this);
        new GroupApi(store).register(this);
        new ShopApi(store).register(this);
        new OrderApi(store).register(this);
        new WalletApi(store).register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static CampusServer start(int port) {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            try {
                return new CampusServer(http);
            } catch (RuntimeException e) {
                http.stop(0);
                throw e;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** The address to give the app, e.g. http://127.0.0.1:8123 */
    public String address() {
        return address;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last SMS code made for a phone (the code a real SMS would carry), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.sms.get(phone);
        }
    }

    /** How long no request has been in progress, in ms (0 while one is). */
    public long quietFor() {
        return busy.get() > 0 ? 0 : System.currentTimeMillis() - lastServed;
    }

    void on(String gma, Handler h) {
        routes.put(gma, h);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        CampusServer server = start(port);
        System.out.println("campus server stand-in at " + server.address());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/data/upload/")) {
                Upload up;
                synchronized (store) {
                    up = store.uploads.get(path);
                }
                if (up == null && path.startsWith("/data/upload/seed/")) {
                    send(ex, 200, "image/png", picture(path));
                } else if (up == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, up.contentType, up.bytes);
                }
                return;
            }
            if (path.startsWith("/static/")) {
                send(ex, 200, "image/png", picture(path));
                return;
            }
            if (!path.endsWith("/index.php")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call c = new Call(store);
            parseForm(ex.getRequestURI().getRawQuery(), c.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, c);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), c.params);
            }
            String key = c.p("g") + "/" + c.p("m") + "/" + c.p("a");
            if ("user/public/app_agreement".equals(key)) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>用户协议</title></head><body>"
                        + "<h3>用户协议</h3><p>使用本应用即表示同意本协议。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(key);
            JsonElement answer;
            if (h == null) {
                answer = Api.fail("0", "接口不存在");
            } else {
                try {
                    synchronized (store) {
                        answer = h.handle(c);
                    }
                } catch (Fail f) {
                    answer = Api.fail(f.sta, f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject err = Api.fail("0", "服务器错误：" + e);
            send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            lastServed = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /** A small picture for the seed images: a plain square whose colour comes from its path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) {
                // a malformed pair is dropped, as PHP does
            }
        }
    }

    private static void parseMultipart(byte[] body, String type, Call c) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            String partType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (fileName != null) {
                c.files.put(name, new Upload(fileName, partType, data));
            } else if (name != null) {
                c.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String marker = " " + key + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = head.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The answer of an upload: a JSON array whose first element is the stored path. */
    static JsonArray uploaded(String path) {
        JsonArray a = new JsonArray();
        a.add(path);
        return a;
    }
}
