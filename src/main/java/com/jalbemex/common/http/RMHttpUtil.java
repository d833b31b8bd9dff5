package com.jalbemex.common.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON POST. The system property sdk.server (e.g. http://127.0.0.1:8090), when set,
 * replaces scheme, host and port of every URL; path and query are kept.
 */
public class RMHttpUtil {
    public final static String NET_ERROR = "net_error";

    /**
     * Returns the reply body, or "net_error" when the request fails or the status is not 200.
     */
    public static String postConnection(String url, String body) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // A non-empty sdk.server takes the place of scheme, host and port. getFile keeps the
            // path and query but drops any fragment.
            String server = System.getProperty("sdk.server");
            if (server != null && !server.isEmpty()) {
                u = new URL(new URL(server), u.getFile());
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            // The connect and each read give up after 5 s, and that failure becomes net_error.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, ends here and the body is not
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return NET_ERROR;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // Any exception ends here too, including a malformed URL, a bad sdk.server or a null
            // body.
            return NET_ERROR;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
