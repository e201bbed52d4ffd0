// Stand-in for the ad SDK's interstitial load callback (no ad service is served here).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the result of {@link InterstitialAd#load}.
 */
public abstract class InterstitialAdLoadCallback {
    /** Called when no ad could be loaded. */
    public abstract void onAdFailedToLoad(LoadAdError error);

    /** Called with the loaded ad. */
    public abstract void onAdLoaded(InterstitialAd ad);
}
