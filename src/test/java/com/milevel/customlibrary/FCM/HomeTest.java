/*
 * Drives the messaging service Home end to end: the manifest must route the push event to it, and
 * onMessageReceived must post one notification whose text, look and tap intent come from the
 * message data. A second, empty message posted under the same id replaces the first instead of
 * adding one.
 */
package com.milevel.customlibrary.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.milevel.otgchecker.MainActivity;
import com.milevel.otgchecker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void pushMessagePostsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Querying the messaging action inside the app's own package shows which service is
        // registered for it; the first match must be Home.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(Home.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        Bundle data = new Bundle();
        data.putString("title", "New version");
        data.putString("body", "Faster device checks");
        data.putString("type", "update");
        data.putString("action", "open");
        Home home = Robolectric.setupService(Home.class);
        home.onMessageReceived(new RemoteMessage(data));

        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // The test expects id 0x2AF; posting under any other id would make this lookup return
        // null.
        Notification notification = manager.getNotification(0x2AF);
        assertEquals("New version", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Faster device checks", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The body also shows as big text and as ticker, so the style and ticker follow the same
        // data field.
        assertEquals("Faster device checks", notification.extras.getString(NotificationCompat.EXTRA_BIG_TEXT));
        assertEquals("Faster device checks", notification.tickerText);
        assertEquals(app.getColor(R.color.colorPrimary), notification.color);
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // The content intent's saved Intent shows a tap opens MainActivity with type and action
        // copied in as extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("update", tap.getStringExtra("type"));
        assertEquals("open", tap.getStringExtra("action"));

        // Missing fields pass through as nulls.
        home.onMessageReceived(new RemoteMessage(new Bundle()));
        Notification empty = manager.getNotification(0x2AF);
        assertNull(empty.extras.getString(NotificationCompat.EXTRA_TITLE));
        // A size of 1 confirms the empty message reused the id rather than posting a second
        // notification.
        assertEquals(1, manager.size());
    }
}
