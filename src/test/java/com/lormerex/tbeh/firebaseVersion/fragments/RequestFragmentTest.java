/*
 * Robolectric tests for the invitation and join-request lists reached from MainActivity's bottom
 * navigation. Each test signs up a user and stores groups where that user's member status is
 * "bind" (an invitation), "request" (their own join request) or "user". The tests then tap accept,
 * refuse or cancel on the rows and read the membership back through statuses. That helper renders
 * a group's members as "id=status" pairs.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {

    /**
     * Every group gets admin "a" and the name "Group " plus its id. Rows are found by that name.
     */
    private static void saveGroup(String id, Members... members) {
        FirebaseDatabase.getInstance().getReference("Group").child(id)
                .setValue(new Group(id, "a", "Group " + id, new ArrayList<>(Arrays.asList(members))));
    }

    private static String statuses(String id) {
        StringBuilder text = new StringBuilder();
        // Produces, for example, "a=user b=bind": each member's id and status in list order,
        // separated by spaces.
        for (Members m : read("Group/" + id).getValue(Group.class).getMembersList()) text.append(m.getId()).append('=').append(m.getStatus()).append(' ');
        return text.toString().trim();
    }

    private static Members member(String id, String status) {
        return new Members(id, id, id + "@mail.example", status, "");
    }

    @Test
    public void invitationsAreAcceptedOrRefused() {
        String me = signUp("badr@mail.example", "Badr");
        saveGroup("g1", member("a", "user"), member(me, "bind"));
        saveGroup("g2", member("a", "user"), member(me, "bind"));
        saveGroup("g3", member("a", "user"), member(me, "request"));
        MainActivity main = start(MainActivity.class, withType(MainActivity.class, "notification"));
        View root = main.getWindow().getDecorView();
        // g3 holds a join request, not an invitation, so the notification view leaves it out. g1
        // shows the invitation status label.
        assertNull(find(root, "Group g3"));
        assertNotNull(find(row(root, "Group g1"), string(R.string.groupStatus1)));

        // Accepting switches the user's status to user and removes the row.
        tap(row(root, "Group g1"), string(R.string.accept));
        assertEquals("a=user " + me + "=user", statuses("g1"));
        assertNull(find(root, "Group g1"));
        // Refusing drops the user from g2's member list entirely. With both invitations handled,
        // the empty label shows.
        tap(row(root, "Group g2"), string(R.string.refuse));
        assertEquals("a=user", statuses("g2"));
        assertNotNull(find(root, string(R.string.empty_group_list)));

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_home);
        // On the home list, the accepted g1 now appears. The refused g2 does not, since the user
        // is no longer a member.
        idle();
        assertNotNull(find(root, "Group g1"));
        assertNull(find(root, "Group g2"));
    }

    @Test
    public void ownJoinRequestsAreCancelled() {
        String me = signUp("badr@mail.example", "Badr");
        saveGroup("g1", member("a", "user"), member(me, "request"));
        saveGroup("g2", member("a", "user"), member(me, "bind"));
        MainActivity main = start(MainActivity.class, withType(MainActivity.class, "splash"));
        View root = main.getWindow().getDecorView();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_request);
        // Idles so that the request fragment has loaded before its tab is tapped.
        idle();
        tap(root, string(R.string.groupRequest));
        assertNull(find(root, "Group g2"));
        View row = row(root, "Group g1");
        // An own request shows the request status label and a cancel action but no accept.
        assertNotNull(find(row, string(R.string.groupStatus2)));
        assertNull(find(row, string(R.string.accept)));

        // Cancelling removes the user from g1, and the row disappears.
        tap(row, string(R.string.cancel));
        assertEquals("a=user", statuses("g1"));
        assertNull(find(root, "Group g1"));
        // The groupExists tab still lists g2, where the user has a bind status.
        tap(root, string(R.string.groupExists));
        assertNotNull(find(root, "Group g2"));
    }
}
