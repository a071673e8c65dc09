package galvorix.magi.network.http;

/**
 * A failed HTTP exchange. The type tells the step: 1 open, 2 timeout, 3 write, 4 read, and
 * {@link #Cancelled} when the task was cancelled while running.
 */
public class HttpProcessException extends Exception {
    public static final int Cancelled = -1;

    private final int errorType;

    public HttpProcessException(Throwable cause, int type) {
        super(cause);
        errorType = type;
    }

    public static HttpProcessException cancelExce() {
        return new HttpProcessException(null, Cancelled);
    }

    public int getErrorType() {
        return errorType;
    }
}
