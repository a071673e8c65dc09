/*
 * Reads a 200 response body as text in a chosen charset and stores it as the response content. For
 * any other code, the content is the server's status message.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpStrReader extends HttpReader{
    private String charset;

    /**
     * Defaults to UTF-8.
     */
    public HttpStrReader(){
        charset = "UTF-8";
    }

    public HttpStrReader(String readCharset) {
        this.charset = readCharset;
    }
    public void setReadCharset(String charset){
        this.charset = charset;
    }

    @Override
    public HttpResponse readResponse(HttpURLConnection conn,
                                     TaskMonitor monitor) throws Exception {
        HttpResponse rsp = super.readResponse(conn, monitor);
        if (HttpURLConnection.HTTP_OK == rsp.getRspCode()) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), this.charset));
            // One cancellation check after the stream opens; the read loop itself is not
            // interrupted.
            if(monitor != null) {
                if(monitor.shouldStop()){
                    throw HttpProcessException.cancelExce();
                }
            }
            StringBuilder sbuilder = new StringBuilder();
            String line = reader.readLine();
            // readLine strips line terminators, so a body "a\r\nb\n" becomes "ab".
            while (line != null) {
                sbuilder.append(line);
                line = reader.readLine();
            }
            reader.close();
            rsp.setRespContent(sbuilder.toString());
        }else{
            // For example, a 404 reply usually carries "Not Found" here; this may be null if the
            // server sends no message.
            rsp.setRespContent(conn.getResponseMessage());
        }
        return rsp;
    }
}
