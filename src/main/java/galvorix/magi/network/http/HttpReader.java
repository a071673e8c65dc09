/*
 * Base reader: returns the response status code with null content; subclasses add content.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.net.HttpURLConnection;

public class HttpReader {
    public HttpResponse readResponse(HttpURLConnection conn, TaskMonitor monitor) throws Exception{
        return new HttpResponse(conn.getResponseCode(), null);
    }
}
