/*
 * Ad SDK stand-in (ads are not rebuilt here): just the types the custom event banners call, so that
 * a host can ask them for a banner view.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * The host's side: a banner hands it its view, and reports a click, a screen it presents and
 * leaving the app.
 */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onClick();

    void onPresentScreen();

    void onLeaveApplication();
}
