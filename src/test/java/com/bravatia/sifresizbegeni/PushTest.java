/*
 * Builds the push service and feeds it messages directly: a data message and a notification
 * message each post a notification, a message marked isHiddenPush removes the saved hidden-push
 * key without posting, and a new token is written under the device's user node while its init_user
 * flag is removed.
 */
package com.bravatia.sifresizbegeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bravatia.sifresizbegeni.All_Services.FCM_Service;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushTest extends AppTest {

    @Test
    public void messagesPostNotificationsAHiddenPushClearsItsKeyAndANewTokenIsSaved() {
        FCM_Service service = Robolectric.buildService(FCM_Service.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Data title", "body", "Data body"), null));
        service.onMessageReceived(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Note title", "Note body")));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Set<String> texts = new HashSet<>();
        for (Notification n : shown)
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        // Titles and texts go into a set, so the check does not depend on the order in which the
        // manager returns the two notifications.
        assertEquals(Set.of("Data title: Data body", "Note title: Note body"), texts);

        SharedPreferences preferences = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        preferences.edit().putString(AppConfig.hiddenPushKey, "x").apply();
        service.onMessageReceived(new RemoteMessage(Map.of("isHiddenPush", "process"), null));
        assertFalse(preferences.contains(AppConfig.hiddenPushKey));
        // Still two: the hidden push posted nothing.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        // The device id is set first so the token lands under users/DEVICE, where init_user was
        // planted to show that it gets removed.
        AppConfig.androidIdValue = DEVICE;
        put("users/" + DEVICE + "/init_user", true);
        service.onNewToken("push-token");
        assertEquals("push-token", read("users/" + DEVICE + "/token"));
        assertNull(read("users/" + DEVICE + "/init_user"));
    }
}
