/*
 * Holds a request's URL and sets both timeouts on the connection before anything is written;
 * subclasses override writeRequest to add the method and body, and can build a form-encoded string
 * from a map with encodeUrlParams.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Base request: the URL and the connection's timeouts. Subclasses write the method and body.
 */
public class HttpRequest {
    /**
     * In milliseconds, applied to connecting and to reading alike, so each step gives up after 15
     * seconds.
     */
    public static final int TIMEOUT = 15000;

    protected String url;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void writeRequest(HttpURLConnection conn, TaskMonitor monitor) throws Exception {
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
    }

    protected String encodeUrlParams(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Pairs follow the map's iteration order, joined by '&' with key and value each
        // URL-encoded in charset; e.g. {a: "x y"} in UTF-8 gives a=x+y, and an empty map gives "".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(param.getValue(), charset));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getURL();
    }
}
