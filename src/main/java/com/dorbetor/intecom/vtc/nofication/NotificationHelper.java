/*
 * init registers the notification channel once, and every later show posts on that channel. show
 * builds an intent that reopens the activity's own class with the account, message and
 * notification id as extras. Its notification id comes from notiId and serves as both the
 * PendingIntent request code and the notify id. On Android versions that need channels, init must
 * run before show, or notifications on a missing channel are not shown.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Shows the SDK's push notifications. Opening one starts the game's activity again with the
 * sdkNoti... extras, which SDKManager reads to show it once more.
 */
public class NotificationHelper {

    /**
     * Shared by init and show; the two must match.
     */
    private static final String CHANNEL_ID = "vtc_sdk";

    public static void init(Activity activity) {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists adds no second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * status is Constants.receivedStatus or clickedStatus; the notification id is taken from
     * notiId, so showing the same one again replaces it.
     */
    public static void show(Activity activity, String status, String clientId, String accountId,
                            String accountName, String message, String notiId) {
        // status is used only in this log line.
        Common.showLog("Notification " + notiId + " " + status + " for " + accountName);
        Intent intent = new Intent(activity, activity.getClass())
                .putExtra(Constants.sdkNotiClientIdKey, clientId)
                .putExtra(Constants.sdkNotiAccountIdKey, accountId)
                .putExtra(Constants.sdkNotiAccountNameKey, accountName)
                .putExtra(Constants.sdkNotiMessageKey, message)
                .putExtra(Constants.sdkNotiIdKey, notiId);
        // For example "42" gives 52 × 31 + 50 = 1662. A null notiId falls back to 0, so all such
        // notifications share one slot.
        int id = notiId == null ? 0 : notiId.hashCode();
        // Using the id as request code keeps PendingIntents for different notiIds apart.
        // FLAG_UPDATE_CURRENT swaps in the newest extras for the same one.
        PendingIntent openIntent = PendingIntent.getActivity(activity, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(activity, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(openIntent)
                .setAutoCancel(true)
                .build();
        // Posting again under the same id replaces the earlier notification.
        activity.getSystemService(NotificationManager.class).notify(id, notification);
    }
}
