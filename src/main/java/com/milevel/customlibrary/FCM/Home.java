/*
 * Turns each incoming Firebase data message into a local notification. onMessageReceived hands the
 * message's data map to showNotification, which reads title, body, type and action. It copies type
 * and action as extras onto the app's launch intent. It then configures an FcmNotification with
 * launcher icon, primary color, ticker and an expanded big-text style, and builds and shows it.
 */
package com.milevel.customlibrary.FCM;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milevel.otgchecker.R;

import lib.common.app.fcm.notification.FcmNotification;

import java.util.Map;

public class Home extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, so the title and body must arrive as data keys.
        showNotification(remoteMessage.getData(), this.getApplicationContext());
    }

    private void showNotification(Map<String, String> data, Context context) {

        final String title = data.get("title");
        final String body = data.get("body");
        // Map.get yields null for absent keys, and such nulls are still put as extras below.
        final String type = data.get("type");
        final String action = data.get("action");

        String packageName = getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        intent.putExtra("type", type);
        intent.putExtra("action", action);

        FcmNotification fcmNotification = new FcmNotification(
                title,
                body,
                R.drawable.ic_launcher
        );
        fcmNotification.setLargeIcon(
                BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.ic_launcher
                )
        );
        fcmNotification.setAutoCancel(true);
        fcmNotification.setColor(
                getResources().getColor(
                        R.color.colorPrimary
                )
        );
        fcmNotification.setTicker(body);

        // The expanded view shows the full body text, with the title repeated as its expanded
        // heading.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        bigTextStyle.setBigContentTitle(title);
        fcmNotification.setStyle(bigTextStyle);

        fcmNotification.setIntent(intent);
        // The same fixed id is passed for every message.
        fcmNotification.setNotificationId(0x000002AF);
        fcmNotification.build().show(this);
    }
}
