/*
 * Ad SDK stand-in (ads are not rebuilt here): just the types the custom event banners call, so that
 * a host can ask them for a banner view.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
