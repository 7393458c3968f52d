package com.zalvirix.mydrumpad.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import com.zalvirix.mydrumpad.fragments.DownloadSamplesFragment;

/**
 * Shows DownloadSamplesFragment for the category given in the "category" extra.
 */
public class DownloadSamplesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DownloadSamplesFragment fragment = new DownloadSamplesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
