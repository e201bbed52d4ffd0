/*
 * Checks a server for the current font pack number and, when it differs from the stored one, saves
 * it and raises the new_font badge on the main thread after a delay. All state is static, and init
 * must run before checkForNewFonts, otherwise prefs stays null and every response counts as the
 * same pack.
 */
package app.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.badge.BadgeStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FontPackFetcher {

    private static OkHttpClient client = new OkHttpClient();

    private static String FONT_URL = "https://fonts.example/Apps/Android/Keyboard/Fonts/NewFonts.php";
    private static SharedPreferences prefs;
    /**
     * OkHttp runs callbacks on a background thread, so the badge update is posted to the main
     * looper.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            BadgeStore.setBadge("new_font", true);
        }
    };

    // Asks the server for the current font pack number and flags new fonts when it changed
    public static void checkForNewFonts() {
        enqueueRequest(FONT_URL, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body must be a plain integer; anything else, or a null body, is caught
                    // and ignored.
                    int fontPackNumber = Integer.parseInt(response.body().string());
                    if(!isSameFontPack(fontPackNumber)) {
                        // The number is stored at once, so a check repeated within the 3000 ms
                        // delay sees the same pack.
                        handler.postDelayed(refreshRunnable, 3000);
                        saveFontPack(fontPackNumber);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    private static void enqueueRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    public static void init(Context context) {
        if(prefs == null)
            prefs = context.getSharedPreferences("font", Context.MODE_PRIVATE);
    }

    private static boolean isSameFontPack(int fontPackNumber) {
        if(prefs == null) return true;
        // Nothing stored reads as -1, so the first check counts as new unless the server returns
        // -1.
        if(fontPackNumber != prefs.getInt("FontPackNumber", -1))
            return false;
        return true;
    }

    private static void saveFontPack(int fontPackNumber) {
        if(prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FontPackNumber", fontPackNumber);
        editor.apply();
    }
}
