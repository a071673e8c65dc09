/*
 * A task body; its return value or thrown error becomes the result.
 */
package galvorix.magi.tasks;

public interface Processor<T> {
    T process(TaskMonitor monitor, Object... src) throws Throwable;
}
