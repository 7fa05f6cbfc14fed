/*
 * Robolectric tests for the member list screen and the search-and-invite screen. They run through
 * the real views against the Firebase database. Each test seeds group "g1", whose admin id is "a",
 * through saveGroup, then opens MemberActivity with the bundle it reads. It acts on rows found by
 * member name, then reads the group back as a "name=status" summary. The statuses "user", "bind"
 * and "request" decide which controls a row shows. Search tests sign accounts up first so that an
 * exact email lookup has someone to find.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier sets the simulated screen height to 2000dp, giving the member lists
 * vertical room for every seeded row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MemberActivityTest {

    private static Members member(String id, String name, String status) {
        return new Members(id, name, name + "@mail.example", status, "");
    }

    /**
     * Overwrites the whole g1 node with admin id "a" and name "Home". The varargs are copied into
     * an ArrayList in argument order, and statuses() relies on that order.
     */
    private static void saveGroup(Members... members) {
        FirebaseDatabase.getInstance().getReference("Group").child("g1")
                .setValue(new Group("g1", "a", "Home", new ArrayList<>(Arrays.asList(members))));
        idle();
    }

    private static Group stored() {
        return read("Group/g1").getValue(Group.class);
    }

    private static String statuses() {
        StringBuilder text = new StringBuilder();
        // Joins the stored members in list order as name=status with a space after each; trim
        // drops the last space. For example, Adam as user and Badr as bind give "Adam=user
        // Badr=bind", and an empty list gives "".
        for (Members m : stored().getMembersList()) text.append(m.getName()).append('=').append(m.getStatus()).append(' ');
        return text.toString().trim();
    }

    /**
     * The screen takes the group id and admin id inside a Bundle under the extra key "poemBundle".
     * Admin "a" equals Adam's member id, which is what makes Adam's row the admin row.
     */
    private static MemberActivity openMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", "g1");
        bundle.putString("groupAdmin", "a");
        return start(MemberActivity.class, new Intent(context(), MemberActivity.class).putExtra("poemBundle", bundle));
    }

    private static boolean shown(View row, int id) {
        // findViewById returns null for an id the row lacks, so a missing view fails the test with
        // a NullPointerException rather than counting as hidden.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void membersShowByStatus() {
        saveGroup(member("a", "Adam", "user"), member("b", "Badr", "user"), member("c", "Cala", "bind"), member("d", "Dana", "request"));
        MemberActivity activity = openMembers();
        View root = activity.getWindow().getDecorView();
        assertEquals(string(R.string.members), ((TextView) activity.findViewById(R.id.textToolbar)).getText().toString());

        // The admin row shows the type label and no delete icon, while an ordinary user shows the
        // delete icon instead. A "bind" invite shows memberStatus1 with only cancel, and a
        // "request" shows memberStatus2 with accept and refuse.
        View admin = row(root, "Adam");
        assertTrue(shown(admin, R.id.textUserType));
        assertFalse(shown(admin, R.id.imageDelete));
        View user = row(root, "Badr");
        assertNotNull(find(user, "Badr@mail.example"));
        assertTrue(shown(user, R.id.imageDelete));
        assertFalse(shown(user, R.id.textUserType));
        View invited = row(root, "Cala");
        assertNotNull(find(invited, string(R.string.memberStatus1)));
        assertNotNull(find(invited, string(R.string.cancel)));
        assertNull(find(invited, string(R.string.accept)));
        View asking = row(root, "Dana");
        assertNotNull(find(asking, string(R.string.memberStatus2)));
        assertNotNull(find(asking, string(R.string.accept)));
        assertNotNull(find(asking, string(R.string.refuse)));
    }

    @Test
    public void aRecreatedListViewShowsEachMemberOnce() {
        saveGroup(member("a", "Adam", "user"), member("b", "Badr", "user"));
        MemberActivity activity = openMembers();
        // After the list view is rebuilt, a count of 2 for two members shows the rows were not
        // appended a second time.
        recreateView(activity, R.id.fragment_home_container);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_products)).getAdapter().getItemCount());
    }

    @Test
    public void adminRemovesCancelsRefusesAndAccepts() {
        saveGroup(member("a", "Adam", "user"), member("b", "Badr", "user"), member("c", "Cala", "bind"),
                member("d", "Dana", "request"), member("e", "Eman", "request"));
        MemberActivity activity = openMembers();
        View root = activity.getWindow().getDecorView();

        // Accepting turns Dana's request into user at the same list position. The steps after it
        // remove Badr with the delete icon, the bind invite with cancel and the request with
        // refuse. Each check reads the database, not the screen.
        tap(row(root, "Dana"), string(R.string.accept));
        assertEquals("Adam=user Badr=user Cala=bind Dana=user Eman=request", statuses());
        row(root, "Badr").findViewById(R.id.imageDelete).performClick();
        idle();
        assertEquals("Adam=user Cala=bind Dana=user Eman=request", statuses());
        tap(row(root, "Cala"), string(R.string.cancel));
        assertEquals("Adam=user Dana=user Eman=request", statuses());
        tap(row(root, "Eman"), string(R.string.refuse));
        assertEquals("Adam=user Dana=user", statuses());
        assertNull(find(root, "Eman"));
        // Once accepted, Dana is an ordinary member, so her row now offers the delete icon.
        assertTrue(shown(row(root, "Dana"), R.id.imageDelete));
    }

    @Test
    public void searchInvitesByExactEmail() {
        signUp("badr@mail.example", "Badr");
        // Adam's account id becomes his member id, so the search can tell that the account it
        // finds is already in the group.
        String adam = signUp("adam@mail.example", "Adam");
        saveGroup(member(adam, "Adam", "user"));
        MemberActivity members = openMembers();
        members.findViewById(R.id.addProductFirebase).performClick();
        // Robolectric records the started intent instead of launching it, so the test starts
        // SearchActivity from that intent itself.
        Intent next = shadowOf(members).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity search = start(SearchActivity.class, next);
        View root = search.getWindow().getDecorView();
        EditText edit = search.findViewById(R.id.editSearch);
        search.findViewById(R.id.imageSearch).performClick();
        idle();
        // An empty search sets the required error on the field and shows no result row.
        assertEquals(string(R.string.required), edit.getError().toString());
        assertNull(find(root, "Adam"));

        edit.setText("adam@mail.example");
        search.findViewById(R.id.imageSearch).performClick();
        idle();
        // An existing member found by exact email gets the "exists" mark and no add button.
        assertTrue(shown(row(root, "Adam"), R.id.imageExist));
        assertFalse(shown(row(root, "Adam"), R.id.imageAdd));

        edit.setText("badr@mail.example");
        search.findViewById(R.id.imageSearch).performClick();
        idle();
        // A new search replaces the previous result, so Adam's row is gone.
        assertNull(find(root, "Adam"));
        View badr = row(root, "Badr");
        assertFalse(shown(badr, R.id.imageExist));
        badr.findViewById(R.id.imageAdd).performClick();
        idle();
        // The first add shows notification3 and appends Badr as "bind" after the existing members.
        assertEquals(string(R.string.notification3), ShadowToast.getTextOfLatestToast());
        assertEquals("Adam=user Badr=bind", statuses());
        // A second add on the same row is a duplicate: it shows memberFound and leaves the stored
        // list unchanged.
        badr.findViewById(R.id.imageAdd).performClick();
        assertEquals(string(R.string.memberFound), ShadowToast.getTextOfLatestToast());
        assertEquals("Adam=user Badr=bind", statuses());
    }

    @Test
    public void anInviteKeepsMembersWhoJoinedSinceTheScreenOpened() {
        signUp("badr@mail.example", "Badr");
        // The intent carries a snapshot holding only Adam, and Chadi is written to the database
        // after the screen opens. The expected list shows the invite is appended to the stored
        // members, not to the snapshot.
        Group group = new Group("g1", "a", "Home", new ArrayList<>(Arrays.asList(member("a", "Adam", "user"))));
        SearchActivity search = start(SearchActivity.class, new Intent(context(), SearchActivity.class).putExtra("group", group));
        saveGroup(member("a", "Adam", "user"), member("c", "Chadi", "request"));
        ((EditText) search.findViewById(R.id.editSearch)).setText("badr@mail.example");
        search.findViewById(R.id.imageSearch).performClick();
        idle();
        row(search.getWindow().getDecorView(), "Badr").findViewById(R.id.imageAdd).performClick();
        idle();
        assertEquals("Adam=user Chadi=request Badr=bind", statuses());
    }

    @Test
    public void aSearchThatFindsNobodyClearsTheLastResult() {
        signUp("badr@mail.example", "Badr");
        Group group = new Group("g1", "a", "Home", new ArrayList<>(Arrays.asList(member("a", "Adam", "user"))));
        SearchActivity search = start(SearchActivity.class, new Intent(context(), SearchActivity.class).putExtra("group", group));
        // A search that finds Badr is followed by one that finds nobody; the second must remove
        // Badr's row and show the empty view.
        for (String email : new String[]{"badr@mail.example", "nobody@mail.example"}) {
            ((EditText) search.findViewById(R.id.editSearch)).setText(email);
            search.findViewById(R.id.imageSearch).performClick();
            idle();
        }
        assertNull(find(search, "Badr"));
        assertTrue(search.findViewById(R.id.emptyView).isShown());
    }
}
