/*
 * Receives the theme image loaded by Picasso and posts the new-theme notification with that image
 * as its big picture. If loading fails, no notification is shown. It reads the builder,
 * notification id, pending intent and manager from the ThemeNotificationTask and its
 * NewThemeChecker.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlavio.kurdkey.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ThemeImageTarget implements Target {
    final ThemeNotificationTask task;

    ThemeImageTarget(ThemeNotificationTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        Notification notification = this.task.checker.builder.setSmallIcon(R.drawable.ic_menu_logo).setLargeIcon(BitmapFactory.decodeResource(this.task.context.getResources(), R.mipmap.ic_launcher)).setWhen(System.currentTimeMillis()).setContentIntent(this.task.intent).setContentTitle("KurdKey new theme").setSubText(this.task.theme.name).setAutoCancel(true).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Notification channels exist only from API 26. The channel id matches the one the builder
        // was created with, so the notification is posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("NewTheme", "NewTheme", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("KurdKey new theme");
            if (this.task.manager != null) {
                this.task.manager.createNotificationChannel(notificationChannel);
            }
        }
        if (this.task.manager != null) {
            // Posting again with the checker's fixed id replaces any earlier new-theme
            // notification.
            this.task.manager.notify(this.task.checker.notificationId, notification);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }
}
