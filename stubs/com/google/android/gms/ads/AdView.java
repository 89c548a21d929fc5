// Stand-in for the Google Mobile Ads client (old API): a banner view that shows nothing, as there
// is no ad service here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Requests and shows nothing, unlike the library's AdView, which fetches and displays a
     * banner.
     */
    public void loadAd(AdRequest request) {
    }
}
