/*
 * Pairs an HTTP status code with content whose type depends on the reader, such as a String, File
 * or Bitmap, or null.
 */
package galvorix.magi.network.http;

public class HttpResponse {
    private final int rspCode;
    private Object rspContent;
    public HttpResponse(int code, Object content){
        this.rspCode = code;
        this.rspContent = content;
    }
    public int getRspCode() {
        return rspCode;
    }
    public void setRespContent(Object content){
        this.rspContent = content;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRspContent(Class<T> cls){
        return (T)rspContent;
    }
}
