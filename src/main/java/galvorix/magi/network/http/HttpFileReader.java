/*
 * Saves a successful response body to a destination file. It reports progress to the monitor under
 * its own notification type and polls the monitor for cancellation while copying. On a 200 reply
 * the response content becomes the destination File. For other codes, the status-only response
 * from the base reader is returned unchanged.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.TaskMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpFileReader extends HttpReader{
    public final static int NTypeProgress = Notification.newNotifyType();
    private File dest;
    private int bufferSize;
    private int check;
    private float frequency;

    public HttpFileReader(File file, float frequency) {
        // Defaults to a 2048-byte buffer, with cancellation checked every 2048 bytes.
        this(file, 1024 << 1, 1024 << 1, frequency);
    }
    public HttpFileReader(File file, int bufferSize, int check, float frequency){
        this.dest = file;
        this.bufferSize = bufferSize;
        this.check = check;
        this.frequency = frequency;
    }
    @Override
    public HttpResponse readResponse(HttpURLConnection conn, TaskMonitor monitor) throws Exception{
        HttpResponse rsp = super.readResponse(conn, monitor);
        // Only a 200 reply opens the destination. Other codes leave the file untouched and the
        // content null.
        if(HttpURLConnection.HTTP_OK == rsp.getRspCode()){
            int processSize = 0;
            float size = conn.getContentLength();
            // An unknown length (-1 or 0) gets a 0.2 placeholder at the start and no intermediate
            // progress values.
            boolean sizeUnknown = size <= 0;
            if(monitor != null)
                monitor.notify(NTypeProgress, sizeUnknown ? 0.2f : 0f);
            FileOutputStream fos = new FileOutputStream(dest);
            byte[] buffer = new byte[bufferSize];
            try {
                float oldRate = 0f;
                InputStream is = conn.getInputStream();
                long count = 0;
                int len = is.read(buffer, 0, buffer.length);
                while (len >= 0) {
                    fos.write(buffer, 0, len);
                    count += len;
                    if(size > 0 && monitor != null) {
                        float rate = count/size;
                        // Reports only after the rate has grown by at least frequency since the
                        // last report. With size 10000, frequency 0.25 and 2048-byte reads, it
                        // reports at 4096 (0.4096) and 8192 (0.8192), but not at 10000 (a 0.18
                        // gain). The final 1 comes after the loop.
                        if( rate - oldRate >= frequency) {
                            oldRate = rate;
                            monitor.notify(NTypeProgress, rate);
                        }
                    }
                    if(monitor != null){
                        processSize += len;
                        // Polls shouldStop each time the bytes read since the last check reach
                        // check, carrying the remainder forward.
                        if(processSize >= check){
                            if(monitor.shouldStop()){
                                throw HttpProcessException.cancelExce();
                            }
                            processSize = processSize - check;
                        }
                    }
                    len = is.read(buffer, 0, buffer.length);
                }
                // The content is set only after the whole body is copied. A cancel or read error
                // skips this, but finally still closes the file.
                rsp.setRespContent(dest);
            } finally {
                fos.flush();
                fos.close();
            }
            if(monitor != null)
                monitor.notify(NTypeProgress, 1);
        }
        return rsp;
    }

}
