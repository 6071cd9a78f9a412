// A replacement of the app's backend for running the app here: the HTTP side (JDK com.sun.net.httpserver).
package runner.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Usage: java runner.server.RunnerServer [port, 0 = free] [seed.json]. Listens on 127.0.0.1 only. */
public class RunnerServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final String COOKIE = "RUNNERSID";

    private final String seed;
    private Backend data;
    private HttpServer http;

    public RunnerServer() throws IOException {
        this(DEFAULT_SEED);
    }

    public RunnerServer(String seedPath) throws IOException {
        seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        reset();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        RunnerServer server = new RunnerServer(args.length > 1 ? args[1] : DEFAULT_SEED);
        server.data.printCodes = true;
        System.out.println("listening on " + server.start(port));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets every change and session: the data stands as seeded again. */
    public synchronized void reset() {
        data = new Backend(JsonParser.parseString(seed).getAsJsonObject());
    }

    /** The last login code issued to a phone (what the SMS would carry), or null. */
    public synchronized String lastCode(String phone) {
        return data.sent.get(phone);
    }

    // Live stored data, for tests; lock on this server while the app may be calling it.
    public Map<String, JsonObject> postmen() { return data.postmen; }
    public Map<String, JsonObject> orders() { return data.orders; }
    public Map<String, JsonObject> batches() { return data.batches; }
    public Map<String, JsonObject> business() { return data.business; }
    public List<JsonObject> bills() { return data.bills; }
    public List<JsonObject> referrals() { return data.referrals; }
    public List<JsonObject> suggestions() { return data.suggestions; }
    public List<JsonObject> refusals() { return data.refusals; }
    public Map<String, byte[]> uploads() { return data.uploads; }

    /** One parsed request. */
    static final class Req {
        String method, path, postmanId, setCookie;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        boolean badBody;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        /** A parameter from the JSON body, else from the query. */
        String p(String key) {
            String v = Backend.s(body, key);
            return v != null ? v : query.get(key);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    r.query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(raw, type, r);
            } else if (raw.length > 0) {
                try {
                    r.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    r.badBody = true;
                }
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            String token = null;
            if (cookies != null) {
                for (String c : cookies) {
                    for (String pair : c.split(";")) {
                        pair = pair.trim();
                        if (pair.startsWith(COOKIE + "=")) token = pair.substring(COOKIE.length() + 1);
                    }
                }
            }
            byte[] out;
            String contentType = "application/json; charset=utf-8";
            int status = 200;
            synchronized (this) {
                r.postmanId = token == null ? null : data.sessions.get(token);
                if (r.method.equals("GET") && r.path.startsWith("img/") && !r.path.equals("img/upload")) {
                    out = data.uploads.get(dec(r.path.substring(4)));
                    contentType = "image/jpeg";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                } else {
                    Backend.Reply reply = data.handle(r);
                    if (reply == null) {
                        status = 404;
                        reply = Backend.fail(4, "no such call: " + r.path);
                    }
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            // The app keeps the cookie only from a header spelt exactly "Set-Cookie".
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts to fields, parts with a filename to files (by filename). */
    private static void multipart(byte[] raw, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] part = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) r.files.put(filename, part);
            else if (name != null) r.fields.put(name, new String(part, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = from; i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }
}
