package galvorix.magi.utils;

/**
 * A code together with a piece of data, e.g. a task's result type and its outcome.
 */
public class IDData {
    public int code;
    public Object data;

    public IDData(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Returns null rather than throwing when data is null or of another type.
     */
    @SuppressWarnings("unchecked")
    public <T> T tryToGet(Class<T> klass) {
        return klass.isInstance(data) ? (T)data : null;
    }
}
