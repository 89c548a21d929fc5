/*
 * Static app-wide values and two helpers: a connectivity check, and an interstitial ad that shows
 * itself once when its load completes.
 */
package destiny.game100;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad unit ids, the preferences file of the app-name report and the network check.
 */
public class Glob {
    public static String Banner = "ca-app-pub-3940256099942544/6300978111";
    public static String Interstitial = "ca-app-pub-3940256099942544/1033173712";
    public static String P_Name = "appname";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so a phone in flight mode
        // reads as not online instead of throwing.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public static void LoadGoogleinterstitial(Activity activity) {
        // Each call builds a fresh ad. The listener reaches it through the final local, so nothing
        // outside this method holds it.
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(Interstitial);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The load is checked again before show, so show is only called on a loaded ad.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
