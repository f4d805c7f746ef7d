/*
 * Keeps a notification's text, icons, colour, style and tap intent in plain fields and turns them
 * into a posted notification only when show(context) runs. Setters only store values, so they can
 * be called in any order. Unset ones keep Java defaults: null icon, ticker, style and intent,
 * false auto-cancel, colour 0 and id 0. Posting uses notificationId, so a later show with the same
 * id replaces the earlier notification.
 */
package lib.common.app.fcm.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * A push message's notification: set its parts, then build() and show(context) post it.
 */
public class FcmNotification {
    /**
     * Used both to create the channel and to build the notification; the two must match, or on API
     * 26 and later the notification targets a channel that was never created.
     */
    private static final String CHANNEL_ID = "fcm_messages";

    private final String title;
    private final String body;
    private final int smallIcon;
    private Bitmap largeIcon;
    private boolean autoCancel;
    private int color;
    private String ticker;
    private NotificationCompat.Style style;
    private Intent intent;
    private int notificationId;

    public FcmNotification(String title, String body, int smallIcon) {
        this.title = title;
        this.body = body;
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setStyle(NotificationCompat.Style style) {
        this.style = style;
    }

    /**
     * The intent started when the notification is tapped.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Returns this same instance, so setter calls made afterwards still change what show() posts.
     */
    public FcmNotification build() {
        return this;
    }

    /**
     * Posts the notification under its id, in the messages channel on API 26 and later.
     */
    public void show(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating one whose id already exists leaves it in
        // place, so this can run on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setAutoCancel(autoCancel)
                .setColor(color)
                .setTicker(ticker)
                .setStyle(style);
        // Without an intent the notification has no tap action. The request code is
        // notificationId, so each id gets its own pending intent; FLAG_UPDATE_CURRENT puts the
        // newest extras into it, and API 31 and later require a mutability flag.
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(notificationId, builder.build());
    }
}
