/*
 * Serves as a mediation custom-event banner that builds a Google Mobile Ads banner view, starts
 * its load and hands the view straight back to the mediation listener. The label, server
 * parameter, requested size and extras passed in are not read, and the banner size is fixed.
 */
package com.zalvirix.mydrumpad.ad;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdmobAdEvent implements CustomEventBanner {

    /**
     * The tag is the simple name of the interface, so these log lines appear under
     * CustomEventBanner rather than this class.
     */
    private static final String logTag = CustomEventBanner.class.getSimpleName();

    @Override
    public void destroy() {
        // AdView doesn't need any explicit cleanup.
    }

    @Override
    public void requestBannerAd(CustomEventBannerListener listener,
                  Activity activity,
                  String label,
                  String serverParameter,
                  AdSize adSize,
                  MediationAdRequest mediationAdRequest,
                  Object customEventExtras) {

        Log.i(logTag, "Loading ad banner from Admob");

        AdView adView = new AdView(activity);
        // The size comes from the newer ads package and ignores the adSize argument.
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        // The view is handed to the listener right after loading starts, without waiting for the
        // load to complete.
        adView.loadAd(adRequest);

        // Forward the AdView to AdMob.
        listener.onReceivedAd(adView);
    }
}
