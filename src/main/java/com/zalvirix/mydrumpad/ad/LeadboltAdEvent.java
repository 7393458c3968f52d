/*
 * Supplies a mediation banner backed by a WebView that loads a small HTML page whose only content
 * is an external ad script. JavaScript is switched on so that script can run, and the WebView is
 * returned to the listener before the page has loaded.
 */
package com.zalvirix.mydrumpad.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public final class LeadboltAdEvent implements CustomEventBanner {

    /**
     * Uses the interface's simple name, so these log lines appear under CustomEventBanner rather
     * than this class.
     */
    private static final String logTag = CustomEventBanner.class.getSimpleName();

    @Override
    public void destroy() {
        // WebView doesn't need any explicit cleanup.
    }

    /**
     * The lint suppression covers the setJavaScriptEnabled call below; the script tag renders
     * nothing without JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void requestBannerAd(CustomEventBannerListener listener,
                  Activity activity,
                  String label,
                  String serverParameter,
                  AdSize adSize,
                  MediationAdRequest mediationAdRequest,
                  Object customEventExtras) {

        Log.i(logTag, "Loading banner ad form Leadbolt");

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);

        // loadData gives the page no base URL, so the script is fetched by its absolute https
        // address; zero margin and padding on a black body keep the ad flush in its slot.
        webView.loadData(
                "<html><body style='margin:0;padding:0;background-color:black;'>" +
                        "<script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>" +
                        "</body></html>",
                "text/html",
                "utf-8");

        // Forward the WebView to AdMob.
        listener.onReceivedAd(webView);
    }
}
