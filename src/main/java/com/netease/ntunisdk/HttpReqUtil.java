/*
 * Posts one JSON body as UTF-8 to the given URL, adding the X-LBS-TOKEN header only when a token
 * is given, and returns the whole response body decoded as UTF-8. The request is written, the
 * status checked, the body read, and the connection disconnected in the finally block on every
 * path.
 */
package com.netease.ntunisdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the LBS server: a JSON body is posted and the response body is returned.
 */
public class HttpReqUtil {
    /**
     * Ten seconds, applied separately to connecting and to each read, so a whole call can last
     * longer than ten seconds.
     */
    private static final int TIMEOUT = 10000;

    /** Throws on a failed connection or an HTTP error status; the caller catches it. */
    public static String doHttpReq(String url, String token, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("X-LBS-TOKEN", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including another 2xx such as 201 or 204, becomes an IOException
            // before the body is read.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
