package app.themes.list;

import android.util.Log;

import p5.l_2;

/**
 * Receives the interstitial load result and stores the ad on the adapter, or null on failure.
 */
class AdLoadCallback extends z5.b_2 {
  final ThemesAdapter adapter;
  final boolean popup;

  AdLoadCallback(ThemesAdapter adapter, boolean popup) {
    this.adapter = adapter;
    this.popup = popup;
  }

  @Override
  public void a(l_2 loadAdError) {
    Log.d("ThemesAdapter", loadAdError.toString());
    adapter.interstitialAd = null;
  }

  @Override
  public void b(z5.a_2 interstitialAd) {
    adapter.interstitialAd = interstitialAd;
    // The full-screen callback finishes the pending theme selection once the ad closes.
    adapter.interstitialAd
      .b(new AdFullScreenCallback(this));
    Log.i("ThemesAdapter", "onAdLoaded");
  }
}
