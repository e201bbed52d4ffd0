// Stand-in for the ad SDK's interstitial ad (no ad service is served here): every load ends in "no ad".
package z5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p5.f_2;
import p5.k_2;
import p5.l_2;

/**
 * Interstitial ad. Loading always fails, so app flows go on without an ad.
 */
public class a_2 {
    private k_2 contentCallback;

    a_2() {
    }

    /** Loads an ad; always posts a "no ad" error to the callback on the main looper. */
    public static void a(Context ctx, String adUnitId, f_2 request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new l_2("no ad"));
            }
        });
    }

    /** Sets the full-screen content callback. */
    public void b(k_2 callback) {
        this.contentCallback = callback;
    }

    /** Shows the ad; nothing is shown, so it is reported as dismissed right away. */
    public void d(Activity activity) {
        if (contentCallback != null) {
            contentCallback.b();
        }
    }
}
