// Stand-in for the Google Mobile Ads client (old API): there is no ad service here.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no width or height here, unlike the library's SMART_BANNER, which means full width and
     * automatic height.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
