/*
 * Background service that watches every child of the "Group" node in the Realtime Database and
 * raises local notifications through Helper.onMessageReceived when a group changes. onCreate
 * attaches one child listener and keeps it in groupListener. onDestroy detaches that listener and
 * schedules a restart, and onTaskRemoved schedules the same restart. Only the changed-child
 * callback has a body. If the user id from PreferenceHelper is the group's admin, each member with
 * status "request" yields a notification. Otherwise, each member entry with status "bind" whose id
 * matches the user yields one.
 */
package com.lormerex.tbeh.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class FirebaseService extends Service {

    private final FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The listener is added to this reference and removed from it, so both calls must keep using
     * the same reference.
     */
    private final DatabaseReference myRef = database.getReference().child("Group");
    private PreferenceHelper preferenceHelper;
    /**
     * Holds the listener returned by addChildEventListener, so that onDestroy can pass the same
     * object to removeEventListener.
     */
    private ChildEventListener groupListener;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind, so the service only runs in the started state.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceHelper = new PreferenceHelper(getApplicationContext());
        groupListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // The snapshot is one child of "Group", mapped onto Group by the Firebase data
                // mapper.
                Group group = dataSnapshot.getValue(Group.class);
                List<Members> members = null;
                if (group != null) {
                    members = group.getMembersList();
                }
                // Compares case-insensitively with the stored user id. The admin sees one
                // notification per pending "request" member, and the body joins the member name, a
                // string resource and the group name with tab-space-tab separators.
                if (group.getAdminId().equalsIgnoreCase(preferenceHelper.getUserId())) {
                    if (members.size() > 0) {
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).getStatus().equalsIgnoreCase("request")) {
                                Helper.onMessageReceived(getApplicationContext(), group, getApplicationContext().getString(R.string.notificationHeader1), members.get(i).getName() + "\t \t" + getApplicationContext().getString(R.string.notification1) + "\t \t" + group.getName(), "request");
                            }
                        }
                    }
                } else {
                    // For a non-admin, the loop looks only for this user's own entry with status
                    // "bind". The notification body joins a string resource and the group name.
                    if (members.size() > 0) {
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).getStatus().equalsIgnoreCase("bind")) {
                                if (members.get(i).getId().equalsIgnoreCase(preferenceHelper.getUserId())) {
                                    Helper.onMessageReceived(getApplicationContext(), group, getApplicationContext().getString(R.string.notificationHeader2), getApplicationContext().getString(R.string.notification2) + "\t \t" + group.getName(), "bind");

                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("OyApp", "Servicestarted");
        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /**
     * Starts this service again 500 ms from now with an RTC_WAKEUP alarm, which can wake the
     * device. Request code 99 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
     * so a new alarm replaces any earlier pending one instead of stacking.
     */
    private void restartService() {
        Log.e("OyApp", "Restart");
        Intent intent = new Intent(this, FirebaseService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, pendingIntent);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OyApp", "onDestroy");
        // Detaching first stops this instance from getting callbacks; the restarted instance
        // attaches a fresh listener in its own onCreate.
        myRef.removeEventListener(groupListener);
        restartService();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed from recents, and schedules the same delayed restart
        // as onDestroy.
        restartService();
        super.onTaskRemoved(rootIntent);
        Log.e("OyApp", "onTaskRemoved");
    }


}
