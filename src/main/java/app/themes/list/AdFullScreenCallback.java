/*
 * Finishes the theme action the user chose once the interstitial ad shown before it is closed. It
 * reads the state that ThemesAdapter's card click stores in pendingPosition and pendingPackage, so
 * that click must set both before the ad is shown.
 */
package app.themes.list;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

import crypto.CryptoUtils;

class AdFullScreenCallback extends FullScreenContentCallback {
  final AdLoadCallback loadCallback;

  AdFullScreenCallback(AdLoadCallback loadCallback) {
    this.loadCallback = loadCallback;
  }

  @Override
  public void onAdClicked() {
    super.onAdClicked();
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    super.onAdDismissedFullScreenContent();
    loadCallback.adapter.buildAdRequest();
    // Row 0 or popup mode applies the theme at once by broadcast, with the package name encrypted
    // under a key from a fixed seed; other rows start the theme package's ThemeActivity with
    // request code 24, the code onThemeActivityResult matches.
    if (loadCallback.adapter.pendingPosition == 0 || loadCallback.popup) {
      Intent intent = new Intent("com.ixlavio.kurdkey.themes.change");
      intent.putExtra("PackageName", CryptoUtils.encrypt(loadCallback.adapter.pendingPackage, CryptoUtils.generateKey("1082845650")));
      intent.putExtra("requestOpen", loadCallback.popup);
      loadCallback.adapter.context.sendBroadcast(intent);

      Log.d("ThemesAdapter", loadCallback.adapter.pendingPackage);
      loadCallback.adapter.notifyDataSetChanged();
    } else {
      if (loadCallback.adapter.pendingPackage != null && !loadCallback.adapter.pendingPackage.equals("com.ixlavio.kurdkey")) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(loadCallback.adapter.pendingPackage,
          loadCallback.adapter.pendingPackage + ".ThemeActivity"));
        loadCallback.adapter.host.startActivityForResult(intent, 24);
      }
    }


  }
}
