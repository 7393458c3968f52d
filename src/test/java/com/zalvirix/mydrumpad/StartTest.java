/*
 * Checks the first-launch path. With no preferences set beforehand, the splash screen starts
 * MainActivity, and MainActivity in turn starts TutorialActivity. Each step reads the intent the
 * previous activity started from its Robolectric shadow.
 */
package com.zalvirix.mydrumpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.SplashScreenActivity;
import com.zalvirix.mydrumpad.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void launcherReachesPadScreenAndFirstRunShowsTutorial() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash's own intent, so the tutorial check sees the same
        // extras as a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
    }
}
