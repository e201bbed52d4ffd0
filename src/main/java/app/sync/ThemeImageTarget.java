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

import image.BitmapTarget;
import image.ImageLoader;

class ThemeImageTarget implements BitmapTarget {
    final ThemeNotificationTask task;

    ThemeImageTarget(ThemeNotificationTask themeNotificationTask) {
        this.task = themeNotificationTask;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadedFrom loadedFrom) {
        Notification notification = this.task.checker.builder.u(R.drawable.ic_menu_logo).setLargeIcon(BitmapFactory.decodeResource(this.task.context.getResources(), R.mipmap.ic_launcher)).B(System.currentTimeMillis()).i(this.task.intent).k("KurdKey new theme").x(this.task.theme.name).f(true).setStyle(new NotificationCompat.BigPictureStyle().i(bitmap)).b();
        notification.flags |= 16;
        notification.flags |= 2;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("NewTheme", "NewTheme", 3);
            notificationChannel.setDescription("KurdKey new theme");
            NotificationManager notificationManager = this.task.manager;
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        ThemeNotificationTask themeNotificationTask = this.task;
        NotificationManager notificationManager2 = themeNotificationTask.manager;
        if (notificationManager2 != null) {
            notificationManager2.notify(themeNotificationTask.checker.notificationId, notification);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }
}
