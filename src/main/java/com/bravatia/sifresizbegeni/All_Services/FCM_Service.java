/*
 * Handles Firebase Cloud Messaging pushes and token changes. A data message whose isHiddenPush
 * value is "process" only clears a stored preference entry. Any other message becomes a
 * high-importance notification whose tap restarts the app at Splash_A in a fresh task. A new token
 * is kept in AppConfig.androidId and written to the device's user node, where it replaces the
 * init_user marker that Splash_A sets at sign-in.
 */
package com.bravatia.sifresizbegeni.All_Services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravatia.sifresizbegeni.All_Activities.Splash_A;
import com.bravatia.sifresizbegeni.Code_Classes.AppConfig;
import com.bravatia.sifresizbegeni.R;

import java.util.Objects;
import java.util.Random;

public class FCM_Service extends FirebaseMessagingService {

    // bildirim açmak için gerekli alanları belireleyen ve açan metot.
    private void showNotification(Context context, String title, String messageBody) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not add a second one, so this can run
            // for every message.
            notificationManager.createNotificationChannel(new NotificationChannel("channel-01", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, Splash_A.class);
        // These flags clear any existing task, so a tap always starts again at the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; since the intent carries no extras, each tap opens the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.ic_firebase)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setColor(Color.RED);
        // The light colour is picked at random between magenta and yellow, and blinks 3 s on and 3
        // s off.
        mBuilder.setLights(new Random().nextInt(2)==1?Color.MAGENTA : Color.YELLOW, 3000, 3000);
        // A random id keeps each notification separate instead of replacing the previous one.
        notificationManager.notify(new Random().nextInt(), mBuilder.build());
    }

    // servis başlatıldıktan sonra mesaj geldiyse bildirim açmak için gerekli metot.
    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        // A missing key becomes the text "null", which never equals "process".
        String id = remoteMessage.getData().get("isHiddenPush") != null ? remoteMessage.getData().get("isHiddenPush") : "null";
        if (Objects.equals(id, "process")) {
            // Uses the preferences file named after the app_name string; no notification is shown
            // for these messages.
            context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit().remove(AppConfig.hiddenPushKey).apply();
        } else {
            String title;
            String messageBody;
            // The data payload wins whenever it has any entry; title and body are then null if
            // those keys are absent.
            if (remoteMessage.getData().size() > 0) {
                title = remoteMessage.getData().get("title");
                messageBody = remoteMessage.getData().get("body");
            } else {
                // A message with neither a data payload nor a notification payload throws here.
                Objects.requireNonNull(remoteMessage.getNotification());
                title = remoteMessage.getNotification().getTitle();
                messageBody = remoteMessage.getNotification().getBody();
            }
            showNotification(context, title, messageBody);
        }
    }

    // yeni token geldiğinde saklayan ve veritabanına gönderen metot.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppConfig.androidId = token;

        // Skips the database write while the device id is unknown or empty; the token then lives
        // only in AppConfig.
        if (AppConfig.androidIdValue != null && !AppConfig.androidIdValue.equals("")) {
            DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("users").child(AppConfig.androidIdValue);
            usersRef.child("token").setValue(AppConfig.androidId);
            usersRef.child("init_user").removeValue();
        }
    }
}
