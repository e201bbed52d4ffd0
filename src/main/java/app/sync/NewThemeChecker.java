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
    int notificationId = 33;
    private SharedPreferences preferences;
    private String themesUrl = "http://keyboard-apps.example/Apps/Android/Keyboard/Themes/NewTheme.php";
    private OkHttpClient httpClient = new OkHttpClient();

    private NewThemeChecker() {
        instance = this;
    }

    public static NewThemeChecker getInstance() {
        NewThemeChecker newThemeChecker = instance;
        return newThemeChecker == null ? new NewThemeChecker() : newThemeChecker;
    }

    private String getSavedPackageName() {
        return this.preferences.getString("ThemePackageName", null);
    }

    // Every entry overwrites the same object, so the last theme in the list wins
    private ThemeInfo parseThemes(String str) {
        ThemeInfo theme = new ThemeInfo();
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jSONArray = null;
        if (jSONObject != null) {
            try {
                jSONArray = jSONObject.getJSONArray("Themes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jSONArray != null) {
            JSONObject jSONObject2;
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    jSONObject2 = jSONArray.getJSONObject(i);
                    theme.name = jSONObject2.getString("Name");
                    theme.imageUrl = jSONObject2.getString("Image_Url");
                    theme.linkUrl = jSONObject2.getString("Link_Url");
                    theme.hot = jSONObject2.getBoolean("Hot");
                    theme.price = jSONObject2.getString("Price");
                    theme.packageName = jSONObject2.getString("PackageName");
                    theme.isNew = jSONObject2.getBoolean("New");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return theme;
    }

    private void fetch(String str, Callback callback) {
        this.httpClient.newCall(new Request.Builder().url(str).build()).enqueue(callback);
    }

    // A missing package name on either side counts as the same theme
    private boolean isSameTheme(String str) {
        String savedPackageName = getSavedPackageName();
        if (str == null || savedPackageName == null) {
            return true;
        }
        if (str.equals(savedPackageName)) {
            return true;
        }
        return false;
    }

    private void savePackageName(String str) {
        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString("ThemePackageName", str);
        edit.apply();
    }

    private void showNotification(Context context, ThemeInfo theme) {
        Logger.log("showNotification", "showNotification");
        Intent intent = new Intent(context, ThemesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.builder = new NotificationCompat.Builder(context, "NewTheme");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new Handler(Looper.getMainLooper()).post(new ThemeNotificationTask(this, context, theme, activity, notificationManager));
    }

    public void checkForNewTheme(Context context) {
        Logger.log("NewThemeSync", "NewThemeSync");
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("NewTheme", Context.MODE_PRIVATE);
        }
        fetch(this.themesUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ThemeInfo parseThemes = NewThemeChecker.this.parseThemes(response.body().string());
                String savedPackageName = NewThemeChecker.this.getSavedPackageName();
                if (savedPackageName == null || parseThemes.packageName == null || !savedPackageName.equals(parseThemes.packageName)) {
                    String str;
                    NewThemeChecker newThemeChecker;
                    if (NewThemeChecker.this.isSameTheme(parseThemes.packageName) || parseThemes.packageName == null) {
                        String str2 = parseThemes.packageName;
                        if (str2 == null) {
                            return;
                        }
                        str = str2;
                        newThemeChecker = NewThemeChecker.this;
                    } else {
                        NewThemeChecker.this.showNotification(context, parseThemes);
                        BadgeStore.setBadge("new_theme", true);
                        newThemeChecker = NewThemeChecker.this;
                        str = parseThemes.packageName;
                    }
                    newThemeChecker.savePackageName(str);
                }
            }
        });
    }
}
