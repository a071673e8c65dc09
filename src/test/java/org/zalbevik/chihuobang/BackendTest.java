package org.zalbevik.chihuobang;

import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.task.Receiver;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the backend server stand-in: starts it once on a free loopback port
 * and points the app at it (the Application is created after this), puts its state back to the seed
 * before each test, and waits for replies, which come through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /** The seed's certified cook, who also has orders in every state. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("chihuobang.server_url", backend.url());
    }

    @Before
    public void resetBackend() throws Exception {
        backend.reset();
        // nineoldandroids keeps its animation handler per thread, while Robolectric gives each test
        // a new main message queue: a handler left by an earlier test would post frames nothing runs.
        Field handler = ValueAnimator.class.getDeclaredField("sAnimationHandler");
        handler.setAccessible(true);
        ((ThreadLocal<?>) handler.get(null)).remove();
        ValueAnimator.clearAllAnimations();
    }

    /** The network module as the app gets it. */
    protected static CHBNetworkModule network() {
        return ((CHBApplication) RuntimeEnvironment.getApplication()).getNetworkModule();
    }

    /** Logs the seed's user in through the app's network module. */
    protected static void login() {
        assertEquals(1, call(network().arrangeLogin("arrangeLogin", PHONE, PASSWORD, "key")).code());
    }

    /** Starts the request and returns the reply; fails on an error. */
    protected static CHBRsp call(TaskHandle handle) {
        Reply reply = send(handle);
        if (reply.error != null) {
            throw new AssertionError(reply.error);
        }
        return reply.rsp;
    }

    /** Starts the request and waits until its receiver got the reply or the error. */
    protected static Reply send(TaskHandle handle) {
        final Reply reply = new Reply();
        handle.setReceiver(reply);
        handle.pullTrigger();
        waitFor(() -> reply.got);
        return reply;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What a request's receiver got. */
    public static class Reply implements Receiver<CHBRsp> {
        public CHBRsp rsp;
        public Throwable error;
        public boolean got;

        @Override
        public void onSucess(TaskHandle handle, CHBRsp result) {
            rsp = result;
            got = true;
        }

        @Override
        public void onError(TaskHandle handle, Throwable e) {
            error = e;
            got = true;
        }
    }
}
