package com.zalvirix.mydrumpad.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalvirix.mydrumpad.analytics.EventTracker;

/**
 * Activity that will set the fullscreen flag and send a new screen view notification to the
 * analytics engine upon starting.
 */
public abstract class FullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here so every subclass is fullscreen before it sets its own content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same screen-view report as AnalyticsActivity, for activities based on the plain Activity
        // class.
        EventTracker.sendScreenView(getApplication(), getClass().getSimpleName());
    }

}
