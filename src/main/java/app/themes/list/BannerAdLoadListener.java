/*
 * Native ad listener for one ad row of ThemeGridAdapter. It keeps that row's holder and view, and
 * looks up their ad_place container when an ad arrives.
 */
package app.themes.list;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixlavio.kurdkey.R;

class BannerAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
  final ThemeGridAdapter.GridViewHolder holder;
  final View view;

  BannerAdLoadListener(ThemeGridAdapter.GridViewHolder holder, View view) {
    this.holder = holder;
    this.view = view;
  }

  @Override
  public void onNativeAdLoaded(NativeAd nativeAd) {
    LinearLayout adPlace = view.findViewById(R.id.ad_place);
  }
}
