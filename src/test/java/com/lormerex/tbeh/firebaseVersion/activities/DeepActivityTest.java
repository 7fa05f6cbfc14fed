/*
 * Checks DeepActivity, opened from a view intent whose last path segment is a group id, against
 * group g1, which is written before the screen opens. Joining appends the current user to the
 * stored members with status request. Each test reads the group back through read and checks the
 * stored result. Whether the user may join, and where a member is sent, depend on the ids set by
 * signUp or logIn.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepActivityTest {

    /**
     * Overwrites Group/g1 with admin id a, the name Home and the given members in order.
     */
    private static void saveGroup(Members... members) {
        FirebaseDatabase.getInstance().getReference("Group").child("g1")
                .setValue(new Group("g1", "a", "Home", new ArrayList<>(Arrays.asList(members))));
    }

    private static DeepActivity open(String id) {
        return start(DeepActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://groups.example/" + id)));
    }

    /**
     * Returns the class name of the next started activity, or null when none was started.
     */
    private static String next(DeepActivity deep) {
        Intent next = shadowOf(deep).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void joinAsksTheAdmin() {
        saveGroup(new Members("a", "Adam", "adam@mail.example", "user", ""));
        String me = signUp("badr@mail.example", "Badr");
        DeepActivity deep = open("g1");
        assertEquals("Home", ((TextView) deep.findViewById(R.id.textGroupName)).getText().toString());

        tap(deep, string(R.string.join));
        assertEquals(string(R.string.notification4), ShadowToast.getTextOfLatestToast());
        assertTrue(deep.isFinishing());
        Group group = read("Group/g1").getValue(Group.class);
        assertEquals(2, group.getMembersList().size());
        Members joined = group.getMembersList().get(1);
        // The new member comes after the existing one, with the signed-up uid, name, email and
        // request status.
        assertEquals(me + " Badr badr@mail.example request", joined.getId() + " " + joined.getName() + " " + joined.getEmail() + " " + joined.getStatus());
    }

    @Test
    public void joinAfterTheGroupChangedWritesEachMemberOnce() {
        Members adam = new Members("a", "Adam", "adam@mail.example", "user", "");
        saveGroup(adam);
        String me = signUp("badr@mail.example", "Badr");
        DeepActivity deep = open("g1");
        // A second member is stored after the screen has loaded. The join must build on this newer
        // list, giving a, c and then the new uid, each once.
        saveGroup(adam, new Members("c", "Chadi", "chadi@mail.example", "bind", ""));
        idle();
        tap(deep, string(R.string.join));
        StringBuilder ids = new StringBuilder();
        for (Members m : read("Group/g1").getValue(Group.class).getMembersList()) ids.append(m.getId()).append(' ');
        assertEquals("a c " + me + " ", ids.toString());
    }

    @Test
    public void joinKeepsAChangeNotYetSeen() {
        saveGroup(new Members("a", "Adam", "adam@mail.example", "user", ""));
        signUp("badr@mail.example", "Badr");
        DeepActivity deep = open("g1");
        // Only the name changes here. The join must not write the older name back.
        FirebaseDatabase.getInstance().getReference("Group/g1/name").setValue("Flat");
        tap(deep, string(R.string.join));
        Group group = read("Group/g1").getValue(Group.class);
        assertEquals("Flat 2", group.getName() + " " + group.getMembersList().size());
    }

    @Test
    public void visitorsAndUnknownGroupsCannotJoin() {
        saveGroup(new Members("a", "Adam", "adam@mail.example", "user", ""));
        DeepActivity deep = open("g1");
        // Without a login, joining is refused with a toast and the screen stays open.
        tap(deep, string(R.string.join));
        assertEquals(string(R.string.loginAlert), ShadowToast.getTextOfLatestToast());
        assertFalse(deep.isFinishing());

        signUp("badr@mail.example", "Badr");
        // An unknown id shows the not-exist text and no join button.
        deep = open("nothing");
        assertEquals(string(R.string.groupNotExist), ((TextView) deep.findViewById(R.id.textGroupName)).getText().toString());
        assertNull(find(deep, string(R.string.join)));
    }

    @Test
    public void membersAreTakenOnByStatus() {
        saveGroup(new Members("a", "Adam", "adam@mail.example", "user", ""), new Members("b", "Badr", "badr@mail.example", "request", ""));
        // logIn only fills the preferences, so ids a and b match the stored members directly. The
        // user-status member goes to ProductActivity and the request-status member goes to
        // MainActivity, and the screen finishes both times.
        logIn("a", "adam@mail.example", "Adam");
        DeepActivity deep = open("g1");
        assertEquals(ProductActivity.class.getName(), next(deep));
        assertTrue(deep.isFinishing());

        logIn("b", "badr@mail.example", "Badr");
        deep = open("g1");
        assertEquals(MainActivity.class.getName(), next(deep));
        assertTrue(deep.isFinishing());
    }
}
