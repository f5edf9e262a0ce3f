/*
 * Builds and posts one local notification from a stored PDPushDAO, then deletes that row and every
 * earlier one from the PDPushResolverHelper store.
 */
package com.obvanix.sdk.third.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;

/**
 * Posts a local notification and removes it from the store, with any earlier one.
 */
public class Contents {
    private static final String CHANNEL_ID = "pd_local_push";

    @SuppressWarnings("deprecation")
    public static void addNotify(Context context, PDPushDAO item, PDPushResolverHelper store) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 (API 26) and later need a channel. Creating it again with the same id on each
        // call does not make a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game notices", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(item.getTitle())
                .setContentText(item.getContent())
                .setWhen(item.getTime())
                .setAutoCancel(true);
        // The row id, cast to int, is the notification id, so posting again with the same id
        // replaces the shown notification. The store is cleared only after notify returns.
        manager.notify((int) item.getId(), builder.build());
        store.deleteOutTimeNotify(item.getTime());
    }
}
