/*
 * Describes one file part of a multipart upload: a local path plus optional extra part headers.
 * HttpMultiReq reads the headers and name, then calls writeBody to stream the file into the
 * request. Streaming is cut short if the monitor asks to stop.
 */
package galvorix.magi.network.http;

import galvorix.magi.tasks.TaskMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * post file item
 */
public class FileItem {
    /**
     * Created lazily and stays null until addHeader is first called; HttpMultiReq checks for null.
     */
    private HashMap<String, String> headers;
    private String fileName;
    public FileItem(String fileName) {
        this.fileName = fileName;
    }
    HashMap<String, String> getHeaders() {
        return headers;
    }
    public void addHeader(String key,String value) {
        if(headers == null)
            headers = new HashMap<String, String>();
        headers.put(key,value);
    }

    /**
     * Returns the text after the last platform path separator, so "/sdcard/a/pic.png" gives
     * "pic.png". A path without a separator is returned whole.
     */
    protected String getName() {
        int start = fileName.lastIndexOf(File.separator);
        return (start > -1) ? fileName.substring(start + 1) : fileName;
    }

    protected void writeBody(OutputStream outputStream, TaskMonitor monitor) throws Exception{
        File f = new File(fileName);
        // A missing file writes no bytes and raises no error, which leaves the part empty.
        if (f.exists()) {
            InputStream is = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len = is.read(buffer, 0, buffer.length);
            int progress = 0;
            while(len > 0){
                if(monitor != null){
                    progress += len;
                    // CHECK_FREQUENCY is 1024<<11 = 2,097,152 bytes, so with 1024-byte reads
                    // shouldStop is consulted about once per 2 MiB. Subtracting instead of zeroing
                    // carries any overshoot into the next interval.
                    if(progress >= HttpProcessor.CHECK_FREQUENCY){
                        if(monitor.shouldStop()){
                            is.close();
                            // The input stream is closed before the cancellation exception leaves
                            // the method.
                            throw HttpProcessException.cancelExce();
                        }
                        progress -= HttpProcessor.CHECK_FREQUENCY;
                    }
                }
                outputStream.write(buffer, 0, len);
                len = is.read(buffer, 0, buffer.length);
            }
            is.close();
        }
    }
}
