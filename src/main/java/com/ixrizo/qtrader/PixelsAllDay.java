/*
 * Keeps at most one Firestore listener on the signed-in user's alerts whose received field is
 * "no". It lives in a static field so that it outlives any one receiver instance and so that
 * repeated start broadcasts don't stack listeners. Each snapshot posts one notification per
 * matching document and then marks that document received, which takes it out of the query's
 * results. A broadcast with the UN-NOTIFY action removes the listener; any other action attaches
 * one if none exists.
 */
package com.ixrizo.qtrader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Receiver that Home registers: on NOTIFY it listens to the signed-in user's alerts not yet
 * received and posts each as a notification that opens Home's Notifications tab; on UN-NOTIFY,
 * sent at sign-out, it stops listening.
 */
public class PixelsAllDay extends BroadcastReceiver {
    /** The one alerts listener, shared by every receiver that a Home has registered. */
    private static ListenerRegistration alerts;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Removing the listener and nulling the field lets a later start broadcast, for example
        // after signing in again, attach a new listener for the new user.
        if ("com.i.pixels.qtrader.UN-NOTIFY".equals(intent.getAction())) {
            if (alerts != null) {
                alerts.remove();
                alerts = null;
            }
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user there is no uid to query; with a listener already attached, a second one
        // would notify each alert again.
        if (user == null || alerts != null) {
            return;
        }
        // The application context is used because the listener keeps running after this onReceive
        // call returns.
        final Context app = context.getApplicationContext();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and creating a channel whose id already
        // exists is allowed, so every attach can make this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
        alerts = FirebaseFirestore.getInstance().collection("alerts").whereEqualTo("user", user.getUid()).whereEqualTo("received", "no").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
                // On a listener error the snapshot is not used; the callback returns and waits for
                // the next event.
                if (e != null) {
                    return;
                }
                for (DocumentSnapshot alert : snapshot.getDocuments()) {
                    Intent open = new Intent(app, Home.class).putExtra("NEXT", "NOTIFICATIONS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The document id's hash is both the notification id and the PendingIntent
                    // request code, so separate alerts get separate notifications and intents
                    // rather than replacing one another; FLAG_UPDATE_CURRENT refreshes the extras
                    // if a code repeats.
                    manager.notify(alert.getId().hashCode(), new NotificationCompat.Builder(app, "alerts").setSmallIcon(R.drawable.bell)
                            .setContentTitle(alert.getString("title")).setContentText(alert.getString("message")).setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(app, alert.getId().hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT)).build());
                    // This write changes the query's result set, so the listener fires again with
                    // this document gone.
                    alert.getReference().update("received", "yes");
                }
            }
        });
    }
}
