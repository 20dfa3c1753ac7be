/* Stand-in for the host platform (not part of the product): HTTP POST of a JSON body. The stand-in has no TLS layer: an https URL is sent as plain HTTP to the same host and port. */
package kd.hdtc.hrdbs.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kd.hdtc.hrdbs.common.exception.HDTCBizException;

public class BosHttpClientUtils {

    /** Posts the JSON text and returns the response body; a connection failure or an HTTP status >= 400 throws HDTCBizException. */
    public static String doPostByHttpClient(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.replaceFirst("^(?i)https://", "http://")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write((json == null ? "" : json).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            String body = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status >= 400) {
                throw new HDTCBizException("HTTP " + status + " from " + url + ": " + body);
            }
            return body;
        } catch (HDTCBizException e) {
            throw e;
        } catch (Exception e) {
            throw new HDTCBizException("HTTP POST to " + url + " failed: " + e, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
