/*
 * Checks that an alert document for the signed-in uid, written while Home is open, becomes exactly
 * one posted notification titled as the alert. Tapping that notification must open Home with NEXT
 * set to NOTIFICATIONS, and the app must then set the document's received field to yes. After
 * logging out through Home and confirming, a second alert for the same uid must add no
 * notification.
 */
package com.ixrizo.qtrader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PixelsAllDayTest extends AppTest {
    private DocumentReference alert(String title) {
        Map<String, Object> alert = new HashMap<>();
        alert.put("user", uid);
        alert.put("title", title);
        alert.put("message", "Your card was approved.");
        alert.put("received", "no");
        // The id joins title and uid, so the two alerts below are separate documents and the
        // second never overwrites the first.
        DocumentReference document = FirebaseFirestore.getInstance().collection("alerts").document(title + uid);
        document.set(alert);
        idle();
        return document;
    }

    @Test
    public void alertBecomesOneNotificationUntilLogout() {
        Home home = open(Home.class, null);
        DocumentReference approved = alert("Trade approved");
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Trade approved", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads what the PendingIntent would start, without firing it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), tap.getComponent().getClassName());
        assertEquals("NOTIFICATIONS", tap.getStringExtra("NEXT"));
        assertEquals("yes", stored(approved).get("received"));

        click(home, R.id.logoutlayout);
        confirm();
        alert("Trade declined");
        assertEquals(1, notifications.getAllNotifications().size());
    }
}
