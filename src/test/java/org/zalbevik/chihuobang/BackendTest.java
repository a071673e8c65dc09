package org.zalbevik.chihuobang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.task.Receiver;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
        // the pictures' hosts that the app names can't be reached here: they go to the stand-in instead
        URI url = URI.create(backend.url());
        System.setProperty("http.proxyHost", url.getHost());
        System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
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

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the other one started, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Clicks the view and starts the screen it started. */
    protected static <T extends Activity> T follow(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return follow(from, screen);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown view under root whose text is the given one, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the view and its children show. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A screen's field, for a reply that shows nothing until the next step. */
    protected static Object field(Object screen, String name) {
        try {
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the photo, picks a picture from the gallery and answers the crop with it, as the crop
     * screen would: the cropped picture written to the output it was given.
     */
    protected static void pickPicture(Activity host, View photo) throws Exception {
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_two_select_img).performClick();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePicture(picked);
        Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(host);
    }

    /** Taps the photo, takes one with the camera, which writes it to the output it was given, and crops it. */
    protected static void takePicture(Activity host, View photo) throws Exception {
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_one_select_img).performClick();
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());
        crop(host);
    }

    private static void crop(Activity host) throws Exception {
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    protected static void pickPicture(Activity host, int photo) throws Exception {
        pickPicture(host, host.findViewById(photo));
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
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
