/*
 * Static helpers shared across the app: string keys for stored data, two ways to post a system
 * notification, an in-app banner, timestamp formatting, mapping of Firebase Authentication error
 * codes to toasts, and integer parsing from a text field. The class holds no mutable state. Both
 * notification methods post on channel "feeh-01" with notification id 1, so whichever runs last
 * replaces any notification still showing from the other. Methods that show UI take a Context or
 * Activity, and only the invalid-custom-token error case needs that Context to be an Activity.
 */
package com.lormerex.tbeh.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.activities.MemberActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.tapadoo.alerter.Alerter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Helper {

    /**
     * Public string keys; only their values matter to any code that reads or writes with them, so
     * GROUP_NAME stands for the stored key "name" and USER_EMAIL for "email".
     */
    public static final String  USER_NODE="User";
    public static final String  PRODUCT_NODE="Product";
    public static final String  GROUP_NODE="Group";
    public static final String MEMBER_NODE="Members";
    public static final String UNIT_NODE="Units";
    public static final String USER_ID="userId";
    public static final String USER_EMAIL="email";
    public static final String PRODUCT_NAME="productName";
    public static final String PRODUCT_QUANTITY="productQuantity";
    public static final String PRODUCT_TYPE="productType";
    public static final String UNIT_NAME="unitName";
    public static final String GROUP_NAME="name";
    public static final String GROUP_MEMBER="membersList";
    public static final String MEMBER_STATUS="status";
    public static final String GROUP_MEMBER_ID="memberIds";
    public static final String GROUP_ID="id";







    /**
     * Posts a plain notification with no tap action, sound or auto-cancel, unlike
     * onMessageReceived.
     */
    public  static void showNotification(Context context, String title, String body) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on Android O and later, where a builder's channel id must name a
        // created channel or nothing is shown; creating an existing id again does not reset its
        // importance.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("feeh-01", "FeehChannel", NotificationManager.IMPORTANCE_HIGH);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "feeh-01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body) ;
        // requireNonNull throws a NullPointerException here if the service is unavailable, and
        // nothing in this method catches it.
        Objects.requireNonNull(notificationManager).notify(1, notificationBuilder.build());
    }
    /**
     * Picks the screen to open by notfType, compared case-insensitively: "request" opens
     * MemberActivity with the group's id and admin id, and "bind" opens MainActivity with type
     * "notification". Any other type leaves newIntent null, so requireNonNull throws, the catch
     * swallows it and no notification is posted. A null notfType, or a null group with "request",
     * ends the same way.
     */
    public static void onMessageReceived(Context context,Group group,String title, String msg,String notfType) {
        try {
            Intent newIntent = null;
            if(notfType.equalsIgnoreCase("request")){
                 newIntent = new Intent(context, MemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.clear();
                bundle.putString("groupId", group.getId());
                bundle.putString("groupAdmin", group.getAdminId());
               // Both branches put their extras inside one Bundle under the same key "poemBundle",
               // so a receiver reads that one key and then looks at its contents.
               newIntent.putExtra("poemBundle", bundle);
            }  else if(notfType.equalsIgnoreCase("bind")){
               newIntent = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.clear();
                bundle.putString("type", "notification");
                newIntent.putExtra("poemBundle", bundle);
            }
            // If the target activity is already in the task, the activities above it are closed
            // and the existing instance receives this intent instead of a new one being created.
            Objects.requireNonNull(newIntent).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);




            // FLAG_ONE_SHOT lets this PendingIntent fire once. Request code 0 is shared by every
            // call, so FLAG_UPDATE_CURRENT gives it this call's extras.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // The builder's sound only applies before Android O; from O on, the channel's own
            // sound settings govern.
            Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            /**
             *  Create Notification Channel
             */
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Lights and vibration take effect only when the channel is first created; if
            // showNotification created "feeh-01" first, re-creating it here leaves those settings
            // unchanged, while the description may be updated to this msg.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                String CHANNEL_ID = "feeh-01";
                String CHANNEL_NAME = "FeehChannel";
                int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
                mChannel.setDescription(msg);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // Entries alternate between off and on times in milliseconds, starting with a 100
                // ms delay, then 200 on, 300 off and so on; the whole pattern lasts 2800 ms.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                Objects.requireNonNull(notificationManager).createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"feeh-01");

            // Auto-cancel removes the notification when it is tapped, and high priority lets it
            // show as a heads-up on versions before channels.
            notificationBuilder.setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setSound(notificationSoundUri).setColor(Color.parseColor("#FFD600"))
                    .setContentIntent(pendingIntent)
                    .setChannelId("feeh-01")
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            Objects.requireNonNull(notificationManager).notify(1, notificationBuilder.build());

        }catch(Exception e){
            // Any failure, including the null intent above, is only logged; the caller gets no
            // signal that nothing was shown.
            e.printStackTrace();
        }
    }

    /**
     * Shows a dismissable banner over the given activity for 9000 ms (9 seconds); it needs an
     * Activity rather than a plain Context.
     */
    public static void setAlertMessage(Activity con, String title, String message){
        Alerter.create(con)
                .setTitle(title)
                .setText(message)
                .setDuration(9000)
                .setIcon(R.drawable.ic_error)
                .setBackgroundColorRes(R.color.secondaryLightColor)
                .setDismissable(true)
                .show();
    }

    /**
     * Treats time as milliseconds since the epoch and formats it in the default locale and time
     * zone; in UTC, 0 gives "1970-01-01,00:00:00". A null time throws on unboxing. A new formatter
     * is built on each call, so no instance is shared between threads.
     */
    public static String getTimeFromStamp(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", Locale.getDefault());
        Date date = new Date(time);
        return format.format(date);

    }

       /**
        * Maps a Firebase Authentication error code to a localized toast. Unknown codes show
        * nothing, and a null code throws a NullPointerException from the string switch.
        */
       public static void getFireBaseMessage( Context con,String code){
        switch (code){
            case "ERROR_INVALID_CUSTOM_TOKEN":
                Toast.makeText(con,con.getString(R.string.INVALID_CUSTOM_TOKEN),Toast.LENGTH_LONG).show();
                // This case alone also shows a banner and casts con to Activity, so it throws a
                // ClassCastException for any other Context.
                Helper.setAlertMessage((Activity) con, con.getString(R.string.app_name),con.getString(R.string.INVALID_CUSTOM_TOKEN));
                break;
            case "ERROR_CUSTOM_TOKEN_MISMATCH":
                Toast.makeText(con,con.getString(R.string.CUSTOM_TOKEN_MISMATCH),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_INVALID_CREDENTIAL":
                Toast.makeText(con,con.getString(R.string.INVALID_CREDENTIAL),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_INVALID_EMAIL":
                Toast.makeText(con,con.getString(R.string.INVALID_EMAIL),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_WRONG_PASSWORD":
                Toast.makeText(con,con.getString(R.string.WRONG_PASSWORD),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_USER_MISMATCH":
                Toast.makeText(con,con.getString(R.string.USER_MISMATCH),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_REQUIRES_RECENT_LOGIN":
                Toast.makeText(con,con.getString(R.string.REQUIRES_RECENT_LOGIN),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                Toast.makeText(con,con.getString(R.string.ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_EMAIL_ALREADY_IN_USE":
                Toast.makeText(con,con.getString(R.string.EMAIL_ALREADY_IN_USE),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                Toast.makeText(con,con.getString(R.string.CREDENTIAL_ALREADY_IN_USE),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_USER_DISABLED":
                Toast.makeText(con,con.getString(R.string.USER_DISABLED),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_USER_TOKEN_EXPIRED":
                Toast.makeText(con,con.getString(R.string.USER_TOKEN_EXPIRED),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_USER_NOT_FOUND":
                Toast.makeText(con,con.getString(R.string.USER_NOT_FOUND),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_INVALID_USER_TOKEN":
                Toast.makeText(con,con.getString(R.string.INVALID_USER_TOKEN),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_OPERATION_NOT_ALLOWED":
                Toast.makeText(con,con.getString(R.string.OPERATION_NOT_ALLOWED),Toast.LENGTH_LONG).show();
                break;
            case "ERROR_WEAK_PASSWORD":
                Toast.makeText(con,con.getString(R.string.WEAK_PASSWORD),Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The size typed in a dialog, or null when it is empty or not a whole number within int
     * range; then the field is marked as required and the caller keeps its dialog open.
     */
    public static Integer parseSize(EditText editSize) {
        try {
            // parseInt does not trim and allows a sign: "-3" gives -3, while " 5", "" and
            // "3000000000" reach the catch.
            return Integer.parseInt(editSize.getText().toString());
        } catch (NumberFormatException e) {
            editSize.setError(editSize.getContext().getString(R.string.required));
            return null;
        }
    }
}
