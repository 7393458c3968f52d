/*
 * Ad SDK stand-in (ads are not rebuilt here): just the types the custom event banners call, so that
 * a host can ask them for a banner view.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner, 320x50. */
    public static final AdSize a = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
