/*
 * Decodes a 200 response body into a Bitmap with the given decode options and stores it as the
 * response content.
 */
package galvorix.magi.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import galvorix.magi.tasks.TaskMonitor;

import java.net.HttpURLConnection;

public class HttpImgReader extends HttpReader{
    private BitmapFactory.Options options;

    public HttpImgReader(BitmapFactory.Options options) {
        this.options = options;
    }

    @Override
    public HttpResponse readResponse(HttpURLConnection conn, TaskMonitor monitor) throws Exception {
        HttpResponse rsp = super.readResponse(conn, monitor);
        if (HttpURLConnection.HTTP_OK == rsp.getRspCode()) {
            if(monitor != null) {
                // Cancellation is checked once, before decoding; the decode itself cannot be
                // stopped.
                if(monitor.shouldStop()){
                    throw HttpProcessException.cancelExce();
                }
            }
            // decodeStream returns null for undecodable data, so a 200 response may still carry
            // null content.
            Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream(), null, options);
            rsp.setRespContent(bm);
        }
        return rsp;
    }
}
