/*
 * Callbacks for a task's result, its notifications and a thrown failure.
 */
package galvorix.magi.tasks;

public interface Receiver<T> {
    void onResult(TaskHandle handle, T result);
    void onNotify(TaskHandle handle, Notification notify);
    void onException(TaskHandle handle, Throwable e);
}
