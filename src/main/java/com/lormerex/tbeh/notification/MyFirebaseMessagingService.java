/*
 * Receives Firebase Cloud Messaging pushes and shows each one as a high-priority notification
 * built from the message's "title" and "body" data fields. Tapping the notification opens
 * MainActivity with a bundle under "poemBundle" whose "type" is "push". The static count is used
 * as the notification id and then incremented, so each message posts a new notification instead of
 * replacing the previous one. On Android O and later, the "Sesame" channel is created before
 * posting. Any exception during building or posting is caught and printed.
 */
package com.lormerex.tbeh.notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by all instances in the process and reset to 0 when the process starts again, so ids
     * from an earlier process can be reused.
     */
    private static int count = 0;

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.e("TAG", "onNewToken: " +s);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            Log.e("","");

            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "push");
            intent.putExtra("poemBundle", bundle);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought
            // forward and receives the intent in onNewIntent rather than being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The notification's own id as request code gives each notification its own
            // one-shot PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, count,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri
                    (RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a duplicate. The
                // description is refreshed from each message's body.
                NotificationChannel notificationChannel = new NotificationChannel("Sesame", "Sesame", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(remoteMessage.getData().get("body"));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Durations in milliseconds that alternate between off and on. The first value is
                // the 100 ms wait before vibration starts.
                long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                notificationChannel.setVibrationPattern(vibrationPattern);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // setChannelId further down sets the channel again, so the notification is posted to
            // "Sesame".
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Seasame");
            notificationBuilder.setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("body")).setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true).setSound(defaultSoundUri).setColor(Color.parseColor("#FFD600"))
                    .setContentIntent(pendingIntent).setChannelId("Sesame").setPriority(NotificationCompat.PRIORITY_HIGH);
            // Example: the first message after process start posts id 0 with request code 0, and
            // the next one uses 1.
            notificationManager.notify(count, notificationBuilder.build());
            count++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
