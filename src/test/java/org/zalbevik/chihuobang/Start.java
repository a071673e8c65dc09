package org.zalbevik.chihuobang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (mvn -q test -Dtest=Start): with the backend server stand-in running, launches
 * the app as Android does, through the manifest's MAIN/LAUNCHER activity, lets its start-up run and
 * follows the screens it starts, saving a picture of each in target/start/.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends BackendTest {

    @Test
    public void start() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        File pictures = new File("target/start");
        pictures.mkdirs();
        for (int n = 1; next != null; n++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // its animations and requests run on: the picture after a second, then the screen it goes on to
            File picture = new File(pictures, n + "-" + screen.getClass().getSimpleName() + ".png");
            for (int s = 1; s <= 10 && (next = shadowOf(screen).getNextStartedActivity()) == null; s++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(100);
                if (s == 1) {
                    save(screen.getWindow().getDecorView(), picture);
                    System.out.println(screen.getClass().getSimpleName() + ": " + picture);
                }
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
