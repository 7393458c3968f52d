/*
 * Supplies a house banner as a mediation custom event: a bundled image that, when tapped, reports
 * the click to the mediation listener and opens a store listing page. The image goes to the
 * listener at once, so this event always delivers an ad, and every request argument except the
 * listener and activity is ignored.
 */
package com.zalvirix.mydrumpad.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalvirix.mydrumpad.R;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class BirthdayScenarioHouseAd implements CustomEventBanner {

    @Override
    public void destroy() {
        // no clean up required.
    }

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener,
                  final Activity activity,
                  String label,
                  String serverParameter,
                  AdSize adSize,
                  MediationAdRequest mediationAdRequest,
                  Object customEventExtras) {

        ImageView ad = new ImageView(activity);
        // Adjusting view bounds lets the ImageView keep the drawable's aspect ratio when the
        // banner slot resizes it.
        ad.setAdjustViewBounds(true);
        ad.setImageResource(R.drawable.birthday_scenario_housead_small);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The callbacks run in click, present-screen, leave-application order before
                    // the intent starts, so mediation records the tap even if the launch then
                    // fails.
                    listener.onClick();
                    listener.onPresentScreen();
                    listener.onLeaveApplication();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.zalvirix.birthdayscenario&referrer=utm_source%3Dmydrumpad%26utm_medium%3Dreferral"));
                    activity.startActivity(browserIntent);
                }catch(Exception e){
                    // Any exception, such as no installed app able to handle the view intent, is
                    // only logged so a tap cannot crash the app.
                    Log.w("BirthdayScenarioHouseAd", "Unable to load house ad", e);
                }
            }
        });

        // Delivered immediately because the image is a local resource and needs no loading.
        listener.onReceivedAd(ad);
    }
}
