/*
 * Sends the tracker's requests and reduces each outcome to a simple result: get returns the body
 * of a 2xx answer or null, and postWithResponse returns whether the answer was 2xx and whether a
 * failure is worth retrying. Both open their connection through open, which sets 15-second connect
 * and read timeouts, build their params with encode, and disconnect in finally whatever happens.
 */
package lib.tracking.sdk;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the tracker's requests over HttpURLConnection: GET params go in the query string, POST
 * params as a form body. Params with a null value are left out.
 */
public class HttpClient {

    /** Returns the body of a 2xx answer, else null. */
    public String get(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // The "?" is added even when encode gives an empty string, so an empty map sends a URL
            // ending in "?".
            connection = open(url + "?" + encode(params));
            // Integer division groups codes by class: 204 / 100 is 2 and the body is read, 304 /
            // 100 is 3 and null is returned, and a -1 from getResponseCode gives 0 and also
            // returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public boolean post(String url, Map<String, String> params, Map<String, String> headers) {
        return postWithResponse(url, params, headers).first;
    }

    /**
     * first: the server answered 2xx. second: the send failed in a way worth retrying later
     * (no answer, or a 5xx answer).
     */
    public Pair<Boolean, Boolean> postWithResponse(String url, Map<String, String> params, Map<String, String> headers) {
        int code = -1;
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Applied after Content-Type, so a caller header of that name replaces it, because
            // setRequestProperty overwrites.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(params).getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        boolean success = code / 100 == 2;
        // code stays -1 when any step before getResponseCode throws. Examples: 200 gives (true,
        // false), 404 gives (false, false), 503 gives (false, true), and an IOException gives
        // (false, true), because -1 / 100 is 0.
        return new Pair<>(success, !success && (code == -1 || code >= 500));
    }

    public static HttpURLConnection open(String url) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException that callers catch; a URL
        // whose connection is not HTTP fails this cast with a ClassCastException that they do not
        // catch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    public static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped, and '&' goes only between kept pairs: with entries q="a b",
            // x=null, n="1" in that order, the result is "q=a+b&n=1".
            if (param.getValue() != null) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
