package galvorix.magi.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed number of worker threads (engines) that run the handles' processors. Results and
 * notifications are posted to the main looper through {@link #getHandler()}.
 */
public class TaskCenter implements Executor {
    private final int engineSize;
    private final ExecutorService engines;
    private final Handler handler;

    public TaskCenter(int engineSize) {
        this.engineSize = engineSize;
        engines = Executors.newFixedThreadPool(engineSize);
        handler = new Handler(Looper.getMainLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public int getEngineSize() {
        return engineSize;
    }

    @Override
    public void execute(Runnable command) {
        engines.execute(command);
    }
}
