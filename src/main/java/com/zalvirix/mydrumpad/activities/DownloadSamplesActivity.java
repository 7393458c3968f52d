package com.zalvirix.mydrumpad.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalvirix.mydrumpad.fragments.DownloadSamplesFragment;
import com.zalvirix.mydrumpad.lifecycle.AudioPreview;

/**
 * Shows DownloadSamplesFragment for the category given in the "category" extra, with the sound
 * pool that its previews play in.
 */
public class DownloadSamplesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioPreview.INSTANCE.createPool();
        if (savedInstanceState == null) {
            DownloadSamplesFragment fragment = new DownloadSamplesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        AudioPreview.INSTANCE.releasePool();
        super.onDestroy();
    }
}
