/*
 * Lets callers receive a galvorix task's end through the program's two-method Receiver:
 * setReceiver wraps it in the library's receiver, forwarding results and exceptions and dropping
 * notifications.
 */
package org.zalbevik.chihuobang.module_network.task;

import galvorix.magi.tasks.Notification;
import galvorix.magi.tasks.Processor;
import galvorix.magi.tasks.TaskCenter;

/**
 * The program's handle on a galvorix task: its receiver gets onSucess/onError, and notifications
 * are not passed on.
 */
public class TaskHandle extends galvorix.magi.tasks.TaskHandle {

    public TaskHandle(TaskCenter center, Processor<?> processor, Object... params) {
        super(center, processor, params);
    }

    /**
     * Both callbacks pass this wrapper rather than the library handle they get, so receivers see
     * the same handle arrange returned; the boolean is what the parent's setReceiver reports.
     */
    public boolean setReceiver(final Receiver<?> receiver) {
        return super.setReceiver(new galvorix.magi.tasks.Receiver<Object>() {
            // Unchecked: the receiver's type must match the processor's result, or the cast fails
            // when onSucess is called.
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(galvorix.magi.tasks.TaskHandle handle, Object result) {
                ((Receiver<Object>) receiver).onSucess(TaskHandle.this, result);
            }

            @Override
            public void onNotify(galvorix.magi.tasks.TaskHandle handle, Notification notify) {
            }

            @Override
            public void onException(galvorix.magi.tasks.TaskHandle handle, Throwable e) {
                receiver.onError(TaskHandle.this, e);
            }
        });
    }
}
