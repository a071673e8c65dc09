package org.zalbevik.chihuobang.module_network.task;

/**
 * Receives the end of a request on the main thread: the reply, or the error that stopped it.
 */
public interface Receiver<T> {
    void onSucess(TaskHandle handle, T result);
    void onError(TaskHandle handle, Throwable error);
}
