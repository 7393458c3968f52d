package com.zalvirix.deeplinks;

import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

public final class DeepLinks {

    private DeepLinks() {
    }

    /**
     * The deep link an incoming intent carries: its App Link target, else its data.
     */
    public static String extractUrl(Intent intent) throws DeepLinkException {
        Uri target = AppLinks.getTargetUrl(intent);
        if (target == null) {
            target = intent.getData();
        }
        if (target == null) {
            throw new DeepLinkException("The intent carries no deep link");
        }
        return target.toString();
    }
}
