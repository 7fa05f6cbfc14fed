/*
 * Robolectric tests of the service that watches Group records and notifies the signed-in user, and
 * of the notification helpers and the push-message service. A test logs in, writes the groups that
 * exist beforehand, creates the service, then writes new versions of those groups. Posted
 * notifications are read from the shadow NotificationManager, and the intent each would send is
 * read without sending it. Every write goes through save, which idles afterwards, so the service's
 * callbacks have run before any count is checked.
 */
package com.lormerex.tbeh.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.activities.MemberActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.logIn;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    /**
     * Builds a member whose id also forms its name and e-mail; the status strings used in these
     * tests are user, request and bind.
     */
    private static Members member(String id, String status) {
        return new Members(id, "name " + id, id + "@mail.example", status, "");
    }

    /**
     * Writes the whole group, so the member list given replaces the earlier one rather than adding
     * to it.
     */
    private static void save(String id, Members... members) {
        FirebaseDatabase.getInstance().getReference("Group").child(id)
                .setValue(new Group(id, "admin", "group " + id, Arrays.asList(members)));
        idle();
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns the intent held by the notification's pending intent without sending it.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String title(Notification notification) {
        return String.valueOf(shadowOf(notification).getContentTitle());
    }

    private static String toolbar(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textToolBar)).getText().toString();
    }

    @Test
    public void adminIsToldOfJoinRequestsAndTapOpensTheMembers() {
        logIn("admin", "admin@mail.example", "Admin");
        // This is the group as it stands before the service starts; only changes written after
        // create should lead to notifications.
        save("g1", member("admin", "user"));
        Robolectric.buildService(FirebaseService.class).create();
        // Of the two new members, only the requester produces a notification, and its text names
        // the requester and the group.
        save("g1", member("admin", "user"), member("u2", "request"), member("u3", "bind"));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals(string(R.string.notificationHeader1), title(notification));
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).matches("name u2.*group g1"));
        Intent intent = tap(notification);
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        // The intent opens MemberActivity on the member list, where the requester u2 appears.
        assertNotNull(find(start(MemberActivity.class, intent), "name u2"));
    }

    @Test
    public void tapOpensTheMembersOfTheGroupThatTheLatestNotificationNames() {
        logIn("admin", "admin@mail.example", "Admin");
        save("g1", member("admin", "user"));
        save("g2", member("admin", "user"));
        Robolectric.buildService(FirebaseService.class).create();
        save("g1", member("admin", "user"), member("u2", "request"));
        save("g2", member("admin", "user"), member("u3", "request"));
        // Both groups gained a request, yet the first listed notification names g2, the group
        // written last. Tapping it lists u3, so it carries g2 and not g1.
        Notification notification = posted().get(0);
        assertTrue(String.valueOf(shadowOf(notification).getContentText()).endsWith("group g2"));
        assertNotNull(find(start(MemberActivity.class, tap(notification)), "name u3"));
    }

    @Test
    public void invitedUserIsToldOfOwnInvitationOnlyAndTapOpensRequests() {
        logIn("u2", "u2@mail.example", "U2");
        save("g1", member("admin", "user"), member("u3", "bind"));
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        // None of these three writes posts anything, and neither does the deletion of g1: not u2's
        // own bind in g2, nor its request or membership in g1.
        save("g2", member("admin", "user"), member("u2", "bind"));
        save("g1", member("admin", "user"), member("u3", "bind"), member("u2", "request"));
        save("g1", member("admin", "user"), member("u2", "user"));
        FirebaseDatabase.getInstance().getReference("Group/g1").removeValue();
        idle();
        assertEquals(0, posted().size());

        // Once u2 is bound in g2, another change to g2 posts one notificationHeader2 notification,
        // and tapping it opens MainActivity on the request screen.
        save("g2", member("admin", "user"), member("u2", "bind"), member("u5", "request"));
        assertEquals(1, posted().size());
        assertEquals(string(R.string.notificationHeader2), title(posted().get(0)));
        assertEquals(string(R.string.request), toolbar(start(MainActivity.class, tap(posted().get(0)))));

        // Destroying the service leaves an alarm whose pending intent starts FirebaseService
        // again.
        service.destroy();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FirebaseService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aDestroyedServiceNotifiesNoMore() {
        logIn("admin", "admin@mail.example", "Admin");
        save("g1", member("admin", "user"));
        // A service destroyed right after creation must post nothing for the request written
        // afterwards.
        Robolectric.buildService(FirebaseService.class).create().destroy();
        save("g1", member("admin", "user"), member("u2", "request"));
        assertEquals(0, posted().size());
    }

    @Test
    public void showNotificationPostsTitleAndBody() {
        Helper.showNotification(context(), "Title", "Body");
        assertEquals("Title", title(posted().get(0)));
        assertEquals("Body", String.valueOf(shadowOf(posted().get(0)).getContentText()));
    }

    @Test
    public void timeStampIsInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        try {
            // 86401000 ms is one day and one second after the epoch, 1970-01-02 00:00:01 UTC,
            // which Asia/Riyadh at UTC+3 shows as 03:00:01. The default zone is restored in
            // finally so that later tests keep theirs.
            assertEquals("1970-01-02,03:00:01", Helper.getTimeFromStamp(86401000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachPushMessageGetsANotificationThatOpensTheMainScreen() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Each message carries its title and body as data. The two messages must give two separate
        // notifications, and both pending intents must start MainActivity, the first landing on
        // the home screen.
        service.onNewToken("token");
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "Sale").addData("body", "Milk").build());
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "Hi").addData("body", "Bye").build());
        assertEquals(2, posted().size());
        assertEquals("Sale", title(posted().get(0)));
        assertEquals("Milk", String.valueOf(shadowOf(posted().get(0)).getContentText()));
        assertEquals(string(R.string.home), toolbar(start(MainActivity.class, tap(posted().get(0)))));
        posted().get(0).contentIntent.send();
        posted().get(1).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
