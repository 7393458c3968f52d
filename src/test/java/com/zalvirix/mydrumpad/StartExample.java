/*
 * This example runs the launch the way a launcher icon does it and keeps a picture of the
 * resulting pad screen. The splash activity is started with a launcher intent. The intent it
 * starts next is handed to a visible MainActivity. After idle() lets pending work run, the whole
 * window is drawn into a bitmap and written as a PNG. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the device does it from the launcher icon: the splash screen goes on to the pad
 * screen, whose picture is saved as target/start-screen.png. Run with ./run.sh start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Turning the tutorial off keeps MainActivity on the pad screen. StartTest shows that
        // without this setting a tutorial is started.
        RuntimeEnvironment.getApplication().getSharedPreferences("appPreferences", 0).edit()
                .putBoolean("showTutorial", false).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // This is the intent the splash activity started. It becomes MainActivity's launch intent,
        // so MainActivity sees the extras it would get on a device.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, which is why the activity is made
        // visible before this step.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the absolute form is printed so the
        // file can be found.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.err.println("Pad screen saved to " + file);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
