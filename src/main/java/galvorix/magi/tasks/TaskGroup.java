package galvorix.magi.tasks;

import android.os.Handler;
import android.os.Looper;

import galvorix.magi.utils.Helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

/**
 * Runnables in the group are queued and run in order of arrival, with at most
 * {@link #setMaxOneMoment(int)} of them running at the same time.
 * If <b>the processor must be be done right now</b>, use other {@link TaskCenter#execute(Runnable)}
 * directly instead of {@link #execute(Runnable)}.
 */
public class TaskGroup implements java.util.concurrent.Executor {
    private TaskCenter manager;
    private int maxRunning;
    private int curRunning;
    private LinkedList<Runnable> runs;
    private Semaphore operGuard;
    private Handler handler;
    private HashMap<InnerHandle, Object> handles; //only for used as set

    protected TaskGroup(TaskCenter mManager) {
        manager = mManager;
        maxRunning = manager.getEngineSize();
        curRunning = 0;
        runs = new LinkedList<Runnable>();
        operGuard = new Semaphore(1);
        handler = new Handler(Looper.getMainLooper());
        handles = new HashMap<InnerHandle, Object>();
    }

    /**
     * Called by a worker when it finishes a runnable. On an empty queue it decrements curRunning
     * under the guard, so execute() will start a new worker for the next command. Returns null
     * once the group is destroyed.
     */
    private Runnable getNextRun() {
        Runnable run = null;
        try {
            operGuard.acquire();
            if (runs != null) {
                if (runs.isEmpty()) {
                    // Decrementing here, inside the same guard as the emptiness check, keeps a
                    // command added concurrently from being left with no worker.
                    --curRunning;
                } else {
                    run = runs.removeFirst();
                }
            }
            operGuard.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return run;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Runnable command) {
        try {
            operGuard.acquire();
            if (runs != null) {
                runs.add(command);
                // Workers are started only up to maxRunning. Each worker drains the shared queue
                // in arrival order, so with a max of 2 and five commands, two workers run them two
                // at a time.
                if (curRunning < maxRunning) {
                    manager.execute(new InnerRun(++curRunning));
                }
            }
            operGuard.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set maximal number of runnables those can be done in-parallel in the group.
     * It can be changed any time, new value will take effects after <tt>the current running</tt>
     * <em>done</em>. Default value is the size of engines which is created when initializing
     * {@link TaskCenter}
     * @param max the maximal number
     */
    public void setMaxOneMoment(int max) {
        // This is read only when execute() decides whether to start a worker, so lowering it never
        // stops workers that are already draining.
        maxRunning = max;
    }

    /**
     * Create a task and excuting state is idle
     * @param cwd cancel-while-destroyed, if true, the task will be cancel when call {@link #destroy}
     * @param processor the task processor
     * @param data the source data
     * @return the handle of the task, null if some exception(e.g. when the group have been destroyed)
     */
    public TaskHandle arrange(boolean cwd, Processor<?> processor, Object... data) {
        if (processor == null) {
            throw new NullPointerException(Helper.shouldntNull("processor"));
        }
        InnerHandle handle;
        // A null queue means destroy() has run, so no handle is made.
        if (runs == null) {
            handle = null;
        } else {
            handle = new InnerHandle(this, processor, data);
            if (cwd) {
                // Only cwd handles join the set; giving each handle the set lets onFinal() remove
                // itself when it finishes.
                handle.handles = handles;
                synchronized (handles) {
                    handles.put(handle, Boolean.TRUE);
                }
            }
        }
        return handle;
    }

    /**
     * Cancel all idle and DO NOT start new <code>Runnable</code> until there is nothing at
     * all(references release and tasks done). runnables added and handles held after calling it
     * will both fail, which means {@link TaskHandle#pullTrigger()} return false,
     * {@link #execute(Runnable)} do nothing, and {@link TaskCenter#execute(Runnable)} still
     * works.
     */
    public void destroy() {
        // Entries are removed and unlinked before cancel(), so the handle's onFinal() does not
        // touch the map while it is being iterated.
        synchronized (handles) {
            Iterator<Map.Entry<InnerHandle, Object>> iter = handles.entrySet().iterator();
            InnerHandle handle;
            while (iter.hasNext()) {
                handle = iter.next().getKey();
                iter.remove();
                handle.handles = null;
                handle.cancel();
            }
        }
        // This drops pending result and notification posts for every handle of this group, because
        // they share this Handler.
        handler.removeCallbacksAndMessages(null);
        try {
            operGuard.acquire();
            runs.clear();
            // A null queue is the destroyed marker checked by execute(), getNextRun() and
            // arrange(); each worker exits on its next pull.
            runs = null;
            operGuard.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private class InnerRun implements Runnable {
        private final int id;

        InnerRun(int mId) {
            id = mId;
        }

        @Override
        public void run() {
            Runnable run;
            // A worker keeps taking commands until the queue is empty, so one thread can run many
            // commands in a row.
            while ((run = getNextRun()) != null) {
                run.run();
            }
        }

        @Override
        public String toString() {
            return "TaskCategory inner run:" + id;
        }
    }

    private static class InnerHandle extends TaskHandle {
        HashMap<InnerHandle, Object> handles;

        protected InnerHandle(TaskGroup outside, Processor<?> processor, Object... params) {
            // Tasks run on the group itself and results post to the group's main-looper handler.
            super(outside, outside.handler, processor, params);
        }

        @Override
        protected void onFinal() {
            super.onFinal();
            // The field is copied first because destroy() may set it to null concurrently.
            HashMap<InnerHandle, Object> ref = handles;
            if (ref != null) {
                synchronized (ref) {
                    ref.remove(this);
                }
            }
        }
    }
}
