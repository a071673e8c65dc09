package galvorix.magi.tasks;

import android.os.Handler;

import galvorix.magi.utils.Helper;
import galvorix.magi.utils.IDData;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The interface of handle task
 */
public class TaskHandle {

    /**
     * Order matters: every value from Done up counts as ended, so checks use s >= Done.
     */
    protected static final byte Idle      = 0;
    protected static final byte Waitting  = 1;  //handle has pulled-trigger
    protected static final byte Running   = 2;
    protected static final byte RanNormal = 3;
    protected static final byte Handling  = 4;
    protected static final byte Done      = 5;
    protected static final byte RanExceptional = 6;
    protected static final byte Cancelled = 7;

    public static final byte Result_NotDoing  = 0;
    public static final byte Result_NotBorn   = 1;
    public static final byte Result_ComeOut   = 2;
    public static final byte Result_Exception = -1;

    private int id;
    private Executor executor;
    private Handler handler;
    private Receiver<?> receiver;
    private Object[] srcData;
    private Processor<?> processor;
    protected AtomicInteger state;

    private byte resultType;
    private Object outcome;

    protected TaskHandle(TaskCenter manager, Processor<?> mProcessor, Object... params) {
        this(manager, manager.getHandler(), mProcessor, params);
    }

    protected TaskHandle(Executor mExecutor, Handler mHandler, Processor<?> mProcessor, Object... params) {
        executor = mExecutor;
        handler = mHandler;
        srcData = params;
        processor = mProcessor;
        state = new AtomicInteger(Idle);
        resultType = Result_NotBorn;
        outcome = null;
    }

    /**
     * The compare-and-set with the same value only retries a read; it never changes the state.
     */
    private boolean isCancelled() {
        int s;
        do {
            s = state.get();
            if (s >= Done) {
                return true;
            }
        } while (! state.compareAndSet(s, s));
        return false;
    }

    /**
     * Drops references once the task has ended, so the processor, data and receiver can be
     * collected. Any later pullTrigger() would fail on the null executor.
     */
    protected void onFinal() {
        executor = null;
        handler = null;
        receiver = null;
        srcData = null;
        processor = null;
    }

    /**
     * Set the identifier of the task
     * @param id the task identify
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get the identifier of the task
     * @return  the identifier of the task, 0 if not set
     */
    public int id() {
        return id;
    }

    /**
     * Set data-extract interface of the task, if task have ended then the result of task will
     * arrive in <tt>receiver</tt> immediately.
     * @param receiver the result container, cannot be null
     * @return true if set succeed, false if task ended without a result (cancelled or failed)
     */
    public boolean setReceiver(Receiver<?> receiver) {
        // The loop exits only while the task has not ended. An ended task with a result delivers
        // it at once on the calling thread instead of through the handler, and so does a result
        // still waiting at RanNormal, claimed here as FinalRunner claims it, so it comes once.
        if (receiver == null) {
            throw new IllegalArgumentException(Helper.shouldntNull("receiver"));
        }
        int s;
        do {
            s = state.get();
            if (s >= Done || (s == RanNormal && state.compareAndSet(RanNormal, Handling))) {
                if (resultType != Result_ComeOut) {
                    return false;
                } else {
                    @SuppressWarnings("unchecked")
                    Receiver<Object> rec = (Receiver<Object>) receiver;
                    rec.onResult(this, outcome);
                    if (state.compareAndSet(Handling, Done)) {
                        onFinal();
                    }
                    return true;
                }
            }
            // Stored before the compare-and-set, which makes it visible to setFinal(): either
            // setFinal() sees this receiver, or this loop sees the state setFinal() left.
            this.receiver = receiver;
        } while (! state.compareAndSet(s, s));
        return true;
    }

    /**
     * If the task has not ended, then cancel it, which makes <b>ALL</b> the below methods failure or
     * invalid.
     * This method is thread safe.
     * @return true if cancel from outside, false if the task have ended
     */
    public boolean cancel() {
        int s;
        do {
            s = state.get();
            if (s >= Done) {
                return false;
            }
        } while (! state.compareAndSet(s, Cancelled));
        onFinal();
        return true;
    }

    /**
     * Get the {@link Processor} of the task which was set when created
     * @return the processor
     */
    public Processor<?> getProcessor() {
        return processor;
    }

    /**
     * Get the task result, which is usually a <em>snapshot</em> at this moment.
     * @return the result type together with the result data, including the following two
     *         important case:<br/>
     *         1. run normally, the type is {@link #Result_ComeOut}, the data is the result
     *         of task<br/>
     *         2. exception when run, the type is {@link #Result_Exception}, the data is
     *         the <code>Throwable</code> brought by task
     */
    public IDData getResult() {
        return new IDData(resultType, outcome);
    }

    /**
     * Pull trigger of the task, begin to execute task and send result to {@link Receiver} if it's
     * set. So, handle cannot be used any more after calling this method.
     * This method is thread safe.
     * @return true if succeed to start, false if task cancelled or have been started
     */
    public boolean pullTrigger() {
        // The executor is read before the state change, because cancel() may null it through
        // onFinal().
        Executor et = executor;
        if (state.compareAndSet(Idle, Waitting)) {
            et.execute(new Runnable() {
                @Override
                public void run() {
                    Object[] params = srcData;
                    Processor<?> pro = processor;
                    // Cancel between queuing and running leaves the state at Cancelled, so the
                    // processor is skipped.
                    if (state.compareAndSet(Waitting, Running) && pro != null) {
                        try {
                            setFinal(RanNormal, pro.process(new BaseMonitor(), params));
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            setFinal(RanExceptional, ex);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void setFinal(byte newState, Object data) {
        // outcome and resultType are written even if the state change below fails because of a cancel, so
        // getResult() can show data from a cancelled task.
        outcome = data;
        resultType = (newState == RanNormal ? Result_ComeOut : Result_Exception);
        if (state.compareAndSet(Running, newState)) {
            if (receiver != null) {
                handler.post(new FinalRunner(newState));
                // Only the executor is cleared here; receiver and handler must stay until
                // FinalRunner has run.
                executor = null;
            } else {
                // With no receiver a result ends the task here; setReceiver() then delivers it.
                state.compareAndSet(RanNormal, Done);
                onFinal();
            }
        }
    }

    protected class BaseMonitor implements TaskMonitor {
        @Override
        public boolean shouldStop() {
            return isCancelled();
        }

        @Override
        public boolean notify(int type, Object content) {
            if (receiver != null && !isCancelled()) {
                handler.post(new NotificationRunner(type, content));
                return true;
            }
            return false;
        }
    }

    private class FinalRunner implements Runnable {
        private final byte type;

        FinalRunner(byte runType) {
            type = runType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Receiver rec = receiver;
            Object result = outcome;
            if (type == RanNormal) {
                if (state.compareAndSet(RanNormal, Handling)) {
                    rec.onResult(TaskHandle.this, result);
                    // A cancel() from inside onResult moves the state to Cancelled, and onFinal()
                    // has then already run.
                    if (state.compareAndSet(Handling, Done)) {
                        onFinal();
                    }
                }
            } else if (type == RanExceptional) {
                // A same-value compare-and-set just confirms the task was not cancelled. The state
                // stays RanExceptional, which is not Done, so onFinal() never runs on this path.
                if (state.compareAndSet(RanExceptional, RanExceptional)) {
                    rec.onException(TaskHandle.this, (Throwable)result);
                }
            }
        }
    }

    private class NotificationRunner implements Runnable {
        private Notification mNotification;

        NotificationRunner(int type, Object content) {
            mNotification = new Notification(type, content);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Notifications posted before a cancel are dropped when they run.
            if (!isCancelled()) {
                Receiver rec = receiver;
                if (rec != null) {
                    rec.onNotify(TaskHandle.this, mNotification);
                }
            }
        }
    }
}
