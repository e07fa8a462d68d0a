/*
 * Posts a high-priority, auto-cancelling notification that opens a given PendingIntent. Below
 * Android O it builds through NotificationCompat with default sound, vibration and lights. From O
 * on it first creates the channel described by NotifyChannelHelper and builds against that
 * channel. The same resource id serves as the small icon and, decoded to a bitmap, as the large
 * icon.
 */
package com.valrara.thin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valrara.thin.R;

public class NotificationSender extends ContextWrapper {

    private Context context;
    private NotifyChannelHelper channelHelper;

    public NotificationSender(Context base, NotifyChannelHelper helper) {
        super(base);
        this.context = base;
        this.channelHelper = helper;
    }

    public static NotificationSender create(Context base, NotifyChannelHelper helper) {
        return new NotificationSender(base, helper);
    }

    public void showNotification(PendingIntent pendingIntent, String content, String title) {
        showNotificationWithIcon(pendingIntent, content, title, R.mipmap.ic_launcher);
    }

    /**
     * The content argument is shown as the title and title as the body text.
     */
    public void showNotificationWithIcon(PendingIntent pendingIntent, String content, String title, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(content);
            builder.setContentText(title);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(id);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), id));
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            notification = builder.build();
        } else {

            NotificationChannel channel = new NotificationChannel(channelHelper.getId(),channelHelper.getName(),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelHelper.getDesc());
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setBypassDnd(true);
            channel.setShowBadge(true);
            // Running this on every call is harmless: re-creating an existing channel id only
            // updates its name and description.
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, channelHelper.getId())
                    .setContentTitle(content)
                    .setContentText(title)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(id)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), id))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setChannelId(channelHelper.getId())
                    .build();

        }
        // The fixed notification id 1 makes each call replace the notification shown before it.
        manager.notify(1, notification);
    }

}
