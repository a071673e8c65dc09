/*
 * Sends form parameters and files as a multipart/form-data POST. Text parameters come first, one
 * part each, then one part per FileItem. Each file part has a filename, a MIME type guessed from
 * the extension and any extra headers, followed by the streamed file bytes. A closing delimiter
 * ends the body. Cancellation is polled before the parameters, before each file, and inside each
 * file copy.
 */
package galvorix.magi.network.http;

import android.webkit.MimeTypeMap;

import galvorix.magi.tasks.TaskMonitor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpMultiReq extends HttpParamReq {

    /**
     * Null until the first addFile; null means no file parts are written.
     */
    private HashMap<String, FileItem> fileItems;

    public HttpMultiReq(String url) {
        super(url);
    }

    @Override
    public void setContentCharset(String charset) {
        // Upper-cases the name, unlike the parent, which lower-cases it. The value is used for
        // getBytes and the charset request header.
        this.charset = charset.toUpperCase();
    }

    public String getContentCharset(){
        return charset;
    }

    /**
     * Wraps the path in a new FileItem and returns it so callers can add part headers. A repeated
     * key replaces the earlier file.
     */
    public FileItem addFile(String key, String value){
        if(fileItems == null)
            fileItems = new HashMap<String, FileItem>();
        FileItem fi = new FileItem(value);
        fileItems.put(key,fi);
        return fi;
    }

    public void addFile(String key, FileItem value){
        if(fileItems == null)
            fileItems = new HashMap<String, FileItem>();
        fileItems.put(key,value);
    }

    @Override
    public void writeBody(HttpURLConnection conn, TaskMonitor monitor) throws Exception {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("charset", charset);
        String boundary = "----WebKitFormBoundaryQ3bP2BSkhrQe8A9M";
        // The boundary in this header must match the delimiter lines written below.
        conn.setRequestProperty("content-type","multipart/form-data; boundary="+boundary);

        OutputStream os = conn.getOutputStream();
        // Each part opens with bStart plus CRLF, and the body ends with bStart followed by
        // "--\r\n".
        byte[] bStart = ("--" + boundary).getBytes(charset);
        byte[] bSplit = "\r\n".getBytes(charset);
        byte[] dispo = null;

        if(params != null){
            if(monitor != null) {
                if(monitor.shouldStop()){
                    throw HttpProcessException.cancelExce();
                }
            }
            // The disposition prefix is built once and shared by both loops.
            if(dispo == null)
                dispo = "Content-Disposition: form-data; name=\"".getBytes(charset);
            for (Map.Entry<String, String> entry : params.entrySet()) {

                os.write(bStart);
                os.write(bSplit);
                os.write(dispo);
                // head ends in CRLF; the bSplit that follows makes the empty line separating part
                // headers from the value.
                String head = entry.getKey() + "\"\r\n";
                os.write(head.getBytes(charset));
                os.write(bSplit);
                os.write(entry.getValue().getBytes(charset));
                os.write(bSplit);
            }
        }

        if(fileItems != null) {
            if(dispo == null)
                dispo = "Content-Disposition: form-data; name=\"".getBytes(charset);
            byte[] ctype = "Content-Type: ".getBytes(charset);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            for (Map.Entry<String, FileItem> entry : fileItems.entrySet()) {
                // Checked before every file, in addition to the 2 MiB checks inside
                // FileItem.writeBody.
                if(monitor != null) {
                    if(monitor.shouldStop()){
                        throw HttpProcessException.cancelExce();
                    }
                }
                FileItem value = entry.getValue();
                String fileName = value.getName();
                os.write(bStart);
                os.write(bSplit);
                os.write(dispo);
                String head = entry.getKey() +"\"" +
                        "; filename=\"" + fileName + "\"\r\n";
                os.write(head.getBytes(charset));
                os.write(ctype);
                // getName gives "report.pdf", then the extension "pdf" is looked up in
                // MimeTypeMap. A name with no dot, or an extension the map lacks, keeps
                // application/octet-stream. fileName is reused to hold the extension.
                int start = fileName.lastIndexOf(".");
                String mime = "application/octet-stream";
                if(start > -1){
                    fileName = fileName.substring(start + 1);
                    String mType = mimeTypeMap.getMimeTypeFromExtension(fileName);
                    if(mType != null){
                        mime = mType;
                    }
                }
                os.write(mime.getBytes(charset));
                os.write(bSplit);
                if(value.getHeaders() != null){
                    for (Map.Entry<String, String> ki : value.getHeaders().entrySet()) {
                        // Extra headers are written as "key:value" with no space, after
                        // Content-Type.
                        String sz = ki.getKey() +":" + ki.getValue();
                        os.write(sz.getBytes(charset));
                        os.write(bSplit);
                    }
                }
                // A blank line ends the part headers. The file bytes follow, then CRLF before the
                // next delimiter.
                os.write(bSplit);
                value.writeBody(os, monitor);
                os.write(bSplit);
            }
        }
        // Written even when there are no params or files, so an empty request is just the closing
        // delimiter.
        os.write(bStart);
        os.write("--\r\n".getBytes(charset));
        os.flush();
    }

}
