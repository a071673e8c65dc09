/*
 * Holds URL-encoded form parameters and places them according to the method. For GET they go into
 * the URL query string; for POST they are written as a form body. Any other method sends the
 * parameters nowhere. writeRequest runs the base request's writing first, then this body step.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpParamReq extends HttpRequest {
    /**
     * Defaults to POST. setRequestMethod upper-cases its input so that "get" matches the "GET" and
     * "POST" checks.
     */
    private String method;
    protected HashMap<String, String> params;
    protected String charset;

    public HttpParamReq(String url) {
        super(url);
        method = "POST";
        charset = "UTF-8";
    }

    public void setRequestMethod(String m){
        method = m.toUpperCase();
    }

    public void setContentCharset(String charset) {
        // Lower-cased here; HttpMultiReq overrides this to upper-case instead.
        this.charset = charset.toLowerCase();
    }

    @Override
    public String getURL() {
        // Only GET with parameters gets "?" plus the encoded pairs. An unsupported charset makes
        // this return null, and opening that URL then fails.
        if ("GET".equals(method) && params != null) {
            String url = this.url + "?";
            try {
                url += encodeUrlParams(params, charset);
                return url;
            } catch (UnsupportedEncodingException e) {
            }
            return null;
        }
        // POST, other methods, or no parameters use the plain base URL.
        return this.url;
    }

    public void addParameter(String key, String value) {
        if (params == null)
            params = new HashMap<String, String>();
        params.put(key, value);
    }

    public String getParameter(String key) {
        return (params == null ? null : params.get(key));
    }

    protected void writeBody(HttpURLConnection conn, TaskMonitor monitor) throws Exception {
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        // Only POST with parameters writes a body. GET already carried the parameters in getURL.
        if ("POST".equals(method) && params != null) {

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            // Cancellation is checked before the output stream is opened, so a stop here sends no
            // body.
            if(monitor != null) {
                if(monitor.shouldStop()){
                    throw HttpProcessException.cancelExce();
                }
            }
            OutputStream os = conn.getOutputStream();
            byte[] data = encodeUrlParams(params, charset).getBytes();
            os.write(data);
            os.flush();
        }
    }

    @Override
    public void writeRequest(HttpURLConnection conn, TaskMonitor monitor) throws Exception {
        // The base request is written first; the body step must come after it because it sets the
        // method and opens the output stream.
        super.writeRequest(conn, monitor);
        writeBody(conn, monitor);
    }

    @Override
    public String toString() {
        // Appends raw, unencoded "&key=value" pairs to the base text, e.g. base + "&a=1&b=2", in
        // HashMap order.
        if (params != null) {
            StringBuilder sb = new StringBuilder(super.toString());
            for (Map.Entry<String, String> param : params.entrySet()) {
                sb.append("&");
                sb.append(param.getKey()).append("=").append(param.getValue());
            }
            return sb.toString();
        }
        return super.toString();
    }

}
