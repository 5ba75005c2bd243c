package net.dortador.illumiWiFi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, kept out of the plain test run (mvn -B test -Dtest=AppStart): Robolectric creates
 * MainActivity as Android would, lets it run a few seconds, saves a picture of the whole window
 * and closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Needs NATIVE graphics mode so that drawing the decor view gives real pixels.
     */
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Thirty rounds of 100 ms give the app about 3 s. The sleep lets its own threads run in
        // real time, and idleFor moves the main looper's clock on by the same amount.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View window = controller.get().getWindow().getDecorView();
        // The decor view's size comes from the layout pass run by setup() and the idling above.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // A relative path, so the file lands under the directory the test runs from.
        File png = new File("target/illumiWiFi-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());

        controller.pause().stop().destroy();
    }
}
