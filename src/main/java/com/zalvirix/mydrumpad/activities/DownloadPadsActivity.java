package com.zalvirix.mydrumpad.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.zalvirix.mydrumpad.R;

/**
 * Hosts DownloadPadsActivityFragment under a toolbar, which shows the fragment's search action.
 */
public class DownloadPadsActivity extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pads);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.download_pads);
    }
}
