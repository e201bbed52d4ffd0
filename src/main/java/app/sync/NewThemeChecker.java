/*
 * Polls a remote theme list, keeps the package name of the last theme seen in private preferences,
 * and notifies only when a later fetch returns a different package. checkForNewTheme must run
 * first, because it opens the preferences the other methods read. The HTTP response is then parsed
 * and compared on OkHttp's callback thread. On a change, the work moves to the main thread through
 * ThemeNotificationTask and ThemeImageTarget, which read this object's builder and notification
 * id.
 */
package app.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.ixlavio.kurdkey.ThemesActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.badge.BadgeStore;
import app.util.Logger;
import theme.ThemeInfo;

public class NewThemeChecker {
    private static NewThemeChecker instance;
    NotificationCompat.Builder builder;
    /**
     * Fixed id, different from the update notice's id, so a new-theme notice replaces an earlier
     * one without replacing the update notice.
     */
    int notificationId = 33;
    private SharedPreferences preferences;
    private String themesUrl = "http://keyboard-apps.example/Apps/Android/Keyboard/Themes/NewTheme.php";
    private OkHttpClient httpClient = new OkHttpClient();

    private NewThemeChecker() {
        instance = this;
    }

    /**
     * The constructor itself assigns instance, so the first call creates and registers the object
     * and later calls return that same object.
     */
    public static NewThemeChecker getInstance() {
        return instance == null ? new NewThemeChecker() : instance;
    }

    private String getSavedPackageName() {
        return this.preferences.getString("ThemePackageName", null);
    }

    // Every entry overwrites the same object, so the last theme in the list wins
    private ThemeInfo parseThemes(String json) {
        ThemeInfo theme = new ThemeInfo();
        JSONObject root = null;
        try {
            // A malformed body leaves root null, and the method then returns a ThemeInfo with none
            // of its fields assigned here.
            root = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray themes = null;
        if (root != null) {
            try {
                themes = root.getJSONArray("Themes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (themes != null) {
            JSONObject item;
            for (int i = 0; i < themes.length(); i++) {
                try {
                    // A missing or mistyped key stops only this entry, after the keys read before
                    // it have been written, so the result can mix values from two entries.
                    item = themes.getJSONObject(i);
                    theme.name = item.getString("Name");
                    theme.imageUrl = item.getString("Image_Url");
                    theme.linkUrl = item.getString("Link_Url");
                    theme.hot = item.getBoolean("Hot");
                    theme.price = item.getString("Price");
                    theme.packageName = item.getString("PackageName");
                    theme.isNew = item.getBoolean("New");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return theme;
    }

    private void fetch(String url, Callback callback) {
        this.httpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    // A missing package name on either side counts as the same theme
    private boolean isSameTheme(String packageName) {
        String savedPackageName = getSavedPackageName();
        if (packageName == null || savedPackageName == null) {
            return true;
        }
        if (packageName.equals(savedPackageName)) {
            return true;
        }
        return false;
    }

    private void savePackageName(String packageName) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("ThemePackageName", packageName);
        editor.apply();
    }

    private void showNotification(Context context, ThemeInfo theme) {
        Logger.log("showNotification", "showNotification");
        Intent intent = new Intent(context, ThemesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // activity; FLAG_IMMUTABLE gives the mutability flag that apps targeting Android 12 or
        // later must set.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.builder = new NotificationCompat.Builder(context, "NewTheme");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picasso's into() must be called on the main thread, while this runs on the OkHttp
        // callback thread, so the image load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ThemeNotificationTask(this, context, theme, pendingIntent, notificationManager));
    }

    public void checkForNewTheme(Context context) {
        Logger.log("NewThemeSync", "NewThemeSync");
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("NewTheme", Context.MODE_PRIVATE);
        }
        fetch(this.themesUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ThemeInfo theme = NewThemeChecker.this.parseThemes(response.body().string());
                String savedPackageName = NewThemeChecker.this.getSavedPackageName();
                if (savedPackageName == null || theme.packageName == null || !savedPackageName.equals(theme.packageName)) {
                    // Trace: stored "a" and fetched "b" reach the else branch, which notifies,
                    // sets the badge and stores "b". With nothing stored and "b" fetched, "b" is
                    // only stored, so the first run is silent. A null fetched name returns without
                    // writing, and equal names skip everything.
                    if (NewThemeChecker.this.isSameTheme(theme.packageName) || theme.packageName == null) {
                        if (theme.packageName == null) {
                            return;
                        }
                    } else {
                        NewThemeChecker.this.showNotification(context, theme);
                        BadgeStore.setBadge("new_theme", true);
                    }
                    NewThemeChecker.this.savePackageName(theme.packageName);
                }
            }
        });
    }
}
