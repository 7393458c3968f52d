package com.zalvirix.mydrumpad.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvirix.mydrumpad.analytics.EventTracker;

/**
 * Activity that will send a new screen view notification to the analytics engine upon starting.
 */
public abstract class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity counts as a new screen view, named
        // after the concrete subclass.
        EventTracker.sendScreenView(getApplication(), getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no instance state and does not call super.
    }
}
