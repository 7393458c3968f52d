package com.zalvirix.mydrumpad.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.zalvirix.deeplinks.DeepLinkException;
import com.zalvirix.deeplinks.DeepLinks;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.facebook.FacebookSdk;

/**
 * Entry point for incoming links: pad links open InfoActivity with the pad id, and other links and
 * extraction failures go to the splash screen.
 */
public class RouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised first so the SDK is ready before the intent is inspected.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Extract App Links information from the intent
        Intent intent = getIntent();
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        Log.d("RouterActivity", ">init()");
        try {
            String url = DeepLinks.extractUrl(getIntent());
            if (url.startsWith("mydrumpad://pad/")) {
                Uri uri = Uri.parse(url);
                String padId = uri.getLastPathSegment();
                Intent intentPad = new Intent(this, InfoActivity.class);
                intentPad.putExtra(InfoActivity.EXTRA_PAD_ID, padId);
                startActivity(intentPad);
                finish();
            } else {
                // User links and any other links are not handled here; they go to the splash
                // screen.
                openSplashScreen();
            }
        } catch (DeepLinkException e) {
            Log.e("RouterActivity", "Failed to retrieve applink", e);
            openSplashScreen();
        }
    }

    private void openSplashScreen() {
        Intent intentPad = new Intent(this, SplashScreenActivity.class);
        startActivity(intentPad);
        finish();
    }
}
