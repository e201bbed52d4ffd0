/*
 * Receives the result of the interstitial load that ThemesAdapter's constructor starts. It stores
 * the ad in the adapter's interstitialAd field, or null on failure, and the card click checks that
 * field before showing.
 */
package app.themes.list;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdLoadCallback extends InterstitialAdLoadCallback {
  final ThemesAdapter adapter;
  final boolean popup;

  AdLoadCallback(ThemesAdapter adapter, boolean popup) {
    this.adapter = adapter;
    this.popup = popup;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    Log.d("ThemesAdapter", loadAdError.toString());
    adapter.interstitialAd = null;
  }

  @Override
  public void onAdLoaded(InterstitialAd interstitialAd) {
    adapter.interstitialAd = interstitialAd;
    // Attaching it here means closing this ad runs AdFullScreenCallback with this callback's popup
    // flag.
    adapter.interstitialAd
      .setFullScreenContentCallback(new AdFullScreenCallback(this));
    Log.i("ThemesAdapter", "onAdLoaded");
  }
}
