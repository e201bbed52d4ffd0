/*
 * A Runnable posted on the main thread that carries the data for one new-theme notification. It
 * starts loading the theme image with Picasso into a ThemeImageTarget, which reads these fields
 * back when the bitmap arrives.
 */
package app.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import theme.ThemeInfo;

class ThemeNotificationTask implements Runnable {
    final NewThemeChecker checker;
    final Context context;
    final ThemeInfo theme;
    final PendingIntent intent;
    final NotificationManager manager;

    ThemeNotificationTask(NewThemeChecker newThemeChecker, Context context, ThemeInfo theme, PendingIntent pendingIntent, NotificationManager notificationManager) {
        this.checker = newThemeChecker;
        this.context = context;
        this.theme = theme;
        this.intent = pendingIntent;
        this.manager = notificationManager;
    }

    @Override
    public void run() {
        Picasso.with(this.context).load(Uri.parse(this.theme.imageUrl)).into(new ThemeImageTarget(this));
    }
}
