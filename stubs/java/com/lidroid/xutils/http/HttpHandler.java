// Stand-in for the xUtils 2 SDK (HttpHandler): one request run with HttpURLConnection, written for this app.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This handler has no cancel method and runs as a plain Runnable on the pool, unlike xUtils 2,
 * whose HttpHandler is a cancellable task.
 */
public class HttpHandler<T> implements Runnable {
    private static final int TIMEOUT = 15000;
    /** GET replies by full URL: {expiry time in ms, body}. */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final long cacheExpiry;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, long cacheExpiry) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
        this.cacheExpiry = cacheExpiry;
    }

    /** Queues onStart on the main thread; call before run() goes to the worker. */
    public void start() {
        main.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
    }

    @Override
    public void run() {
        String fullUrl = url + query();
        boolean get = method == HttpRequest.HttpMethod.GET;
        if (get) {
            Object[] hit = CACHE.get(fullUrl);
            if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
                success(null, (String) hit[1]);
                return;
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            for (String[] h : params.headers) {
                if (h[1] != null) conn.addRequestProperty(h[0], h[1]);
            }
            if (!get) writeBody(conn);
            int code = conn.getResponseCode();
            if (code >= 300) {
                final String reason = conn.getResponseMessage();
                conn.disconnect();
                failure(new HttpException(code, reason), reason);
                return;
            }
            List<Header> headers = new ArrayList<Header>();
            for (int i = 1; conn.getHeaderField(i) != null; i++) {
                String name = conn.getHeaderFieldKey(i);
                // header names are case-insensitive; they are handed on in their usual spelling (Set-Cookie)
                if (name != null) headers.add(new BasicHeader(canonical(name), conn.getHeaderField(i)));
            }
            String body;
            InputStream in = conn.getInputStream();
            try {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            if (get && cacheExpiry > 0) {
                CACHE.put(fullUrl, new Object[]{System.currentTimeMillis() + cacheExpiry, body});
            }
            success(headers.toArray(new Header[0]), body);
        } catch (IOException e) {
            failure(new HttpException(e), e.getMessage());
        }
    }

    private String query() {
        if (params.queryParams.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(url.contains("?") ? "&" : "?");
        for (String[] p : params.queryParams) {
            if (sb.length() > 1) sb.append('&');
            sb.append(enc(p[0])).append('=').append(p[1] == null ? "" : enc(p[1]));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String type = null;
        boolean upload = false;
        if (params.bodyEntity != null) {
            params.bodyEntity.writeTo(body);
            if (params.bodyEntity.getContentType() != null) type = params.bodyEntity.getContentType().getValue();
        } else if (!params.fileParams.isEmpty()) {
            upload = true;
            String boundary = "----xu" + Long.toHexString(System.nanoTime());
            type = "multipart/form-data; boundary=" + boundary;
            for (String[] p : params.bodyParams) {
                put(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                put(body, p[1] == null ? "" : p[1]);
                put(body, "\r\n");
            }
            for (RequestParams.FilePart f : params.fileParams) {
                put(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name
                        + "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(readAll(f.in));
                put(body, "\r\n");
            }
            put(body, "--" + boundary + "--\r\n");
        } else if (!params.bodyParams.isEmpty()) {
            type = "application/x-www-form-urlencoded; charset=UTF-8";
            StringBuilder sb = new StringBuilder();
            for (String[] p : params.bodyParams) {
                if (sb.length() > 0) sb.append('&');
                sb.append(enc(p[0])).append('=').append(p[1] == null ? "" : enc(p[1]));
            }
            put(body, sb.toString());
        }
        if (type != null && conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
        byte[] bytes = body.toByteArray();
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        try {
            int done = 0;
            do {
                int n = Math.min(8192, bytes.length - done);
                out.write(bytes, done, n);
                done += n;
                if (upload) loading(bytes.length, done);
            } while (done < bytes.length);
        } finally {
            out.close();
        }
    }

    private static void put(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Progress is reported only for uploads, after each chunk of at most 8192 bytes. xUtils 2 also
     * reports download progress, with isUploading false.
     */
    private void loading(final long total, final long current) {
        main.post(new Runnable() {
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void success(Header[] headers, String body) {
        final ResponseInfo<T> info = new ResponseInfo<T>(headers, (T) body);
        main.post(new Runnable() {
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void failure(final HttpException e, final String msg) {
        main.post(new Runnable() {
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private static String canonical(String name) {
        StringBuilder b = new StringBuilder(name.length());
        for (String part : name.split("-", -1)) {
            if (b.length() > 0) b.append('-');
            if (!part.isEmpty()) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase());
        }
        return b.toString();
    }
}
