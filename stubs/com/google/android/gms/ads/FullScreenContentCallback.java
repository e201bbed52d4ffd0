// Stand-in for the ad SDK's full-screen content callback (no ad service is served here).
package com.google.android.gms.ads;

/**
 * Callback for full-screen ad events; subclasses override what they need.
 */
public class FullScreenContentCallback {
    /** Called when the ad is clicked. */
    public void onAdClicked() {
    }

    /** Called when the ad is dismissed. */
    public void onAdDismissedFullScreenContent() {
    }
}
