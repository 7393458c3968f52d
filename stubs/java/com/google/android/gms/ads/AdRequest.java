/*
 * Ad SDK stand-in (ads are not rebuilt here): just the types the custom event banners call, so that
 * a host can ask them for a banner view.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
