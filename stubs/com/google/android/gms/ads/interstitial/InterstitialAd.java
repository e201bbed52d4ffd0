// Stand-in for the ad SDK's interstitial ad (no ad service is served here): every load ends in "no ad".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Interstitial ad. Loading always fails, so app flows go on without an ad.
 */
public class InterstitialAd {
    private FullScreenContentCallback contentCallback;

    InterstitialAd() {
    }

    /** Loads an ad; always posts a "no ad" error to the callback on the main looper. */
    public static void load(Context ctx, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError("no ad"));
            }
        });
    }

    /** Sets the full-screen content callback. */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    /** Shows the ad; nothing is shown, so it is reported as dismissed right away. */
    public void show(Activity activity) {
        if (contentCallback != null) {
            // Only dismissal is reported; the SDK also reports the ad as shown first.
            contentCallback.onAdDismissedFullScreenContent();
        }
    }
}
