/*
 * Carries a typed payload from a running task to its receiver; newNotifyType hands out distinct
 * ints from 0.
 */
package galvorix.magi.tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class Notification {
    private static final AtomicInteger NotifyType = new AtomicInteger(0);

    public static int newNotifyType() {
        return NotifyType.getAndIncrement();
    }

    public int type;
    public Object content;

    public Notification(int type, Object content) {
        this.type = type;
        this.content = content;
    }

    public <T> T tryGetContent(Class<T> klass) {
        // Returns null, rather than throwing, when content is null or another class.
        return klass.isInstance(content) ? (T)content : null;
    }
}
