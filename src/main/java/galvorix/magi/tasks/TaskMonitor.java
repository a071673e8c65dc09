package galvorix.magi.tasks;

/**
 * The monitor of task, which can help thread-task to check-stop or notify receiver when running.
 */
public interface TaskMonitor {
    /**
     * check if the handle(task) should stop, this method is thread safe
     * @return true if should stop
     */
    boolean shouldStop();

    /**
     * Notify receiver of the task, if receiver exists and task not cancelled. This method is
     * thread safe.
     * @param type describe the notification type
     * @param content the notification data
     * @return true if send success, false if failed
     */
    boolean notify(int type, Object content);
}
