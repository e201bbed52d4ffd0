/*
 * Fetches a remote update description and compares its version code with the installed app's. When
 * the remote code is higher, it posts a notification that opens the app's store page.
 * checkForUpdate enqueues the request, and parsing, comparison and notification all happen on the
 * OkHttp callback thread. Nothing is stored between runs, so every run notifies again while the
 * remote version stays higher.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlavio.kurdkey.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private static UpdateChecker instance;
    private NotificationCompat.Builder builder;
    /**
     * Differs from the theme notice's id so the two notifications don't replace each other.
     */
    private int notificationId = 30;
    private String updateUrl = "http://keyboard-apps.example/Apps/Android/Keyboard/Update.json";
    private OkHttpClient httpClient = new OkHttpClient();

    private UpdateChecker() {
        instance = this;
    }

    public static UpdateChecker getInstance() {
        return instance == null ? new UpdateChecker() : instance;
    }

    private UpdateInfo parseUpdate(String json) {
        JSONArray updates = null;
        // UpdateInfo starts with versionCode 0. If the body or the "Update" array fails to parse,
        // that 0 is returned, and it never exceeds an installed version code, which Android
        // requires to be positive.
        UpdateInfo updateInfo = new UpdateInfo();
        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (root != null) {
            try {
                updates = root.getJSONArray("Update");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (updates != null) {
            JSONObject item;
            // Each entry overwrites the same object, so the last entry that parses decides the
            // version that is compared.
            for (int i = 0; i < updates.length(); i++) {
                try {
                    item = updates.getJSONObject(i);
                    updateInfo.versionCode = item.getInt("Version_Code");
                    updateInfo.versionName = item.getString("Version_Name");
                    updateInfo.whatIsNew = item.getString("What_is_new");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return updateInfo;
    }

    private void fetch(String url, Callback callback) {
        this.httpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    private void showUpdateNotification(Context context) {
        String packageName = context.getPackageName();
        PendingIntent pendingIntent;
        try {
            // The market: URI opens the store's details page for this package.
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (ActivityNotFoundException e) {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        this.builder = new NotificationCompat.Builder(context, "Update");
        Notification notification = this.builder.setSmallIcon(R.drawable.ic_menu_logo).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setTicker("New Update").setWhen(System.currentTimeMillis()).setContentTitle("KurdKey new update").setContentText("Click here for more info").setContentIntent(pendingIntent).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The id "Update" matches the builder's channel, so the
        // notification is posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Update", "Update", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("KurdKey new update");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            // The fixed id makes a repeat notice replace the previous one rather than stack.
            notificationManager.notify(this.notificationId, notification);
        }
    }

    public void checkForUpdate(Context context) {
        fetch(this.updateUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UpdateInfo updateInfo = UpdateChecker.this.parseUpdate(response.body().string());
                PackageInfo packageInfo = null;
                try {
                    // If the lookup fails, packageInfo stays null and no notification is shown.
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Example: a remote Version_Code of 12 against an installed 11 notifies; 11 or
                // lower does not.
                if (packageInfo != null && updateInfo.versionCode > packageInfo.versionCode) {
                    UpdateChecker.this.showUpdateNotification(context);
                }
            }
        });
    }

    /**
     * Holds the values read from the update list; versionCode is the field compared with the
     * installed app.
     */
    private class UpdateInfo {
        public String versionName;
        public int versionCode;
        public String whatIsNew;
    }
}
