/*
 * Robolectric tests for the group list that MainActivity shows. Each test signs up a user, seeds
 * or creates Group records in the Firebase database and starts MainActivity with the intent that
 * withType builds for "splash". It then checks the RecyclerView rows, the dialogs and the intents
 * the screen starts against what was written back under "Group". Seeding goes through save, which
 * builds each membership with member. Assertions read the database through read and find views by
 * their visible text.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.activities.ProductActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.recreateView;
import static com.lormerex.tbeh.Screens.read;
import static com.lormerex.tbeh.Screens.signUp;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static com.lormerex.tbeh.Screens.withType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    /**
     * Starts MainActivity with the intent withType builds for "splash". Every test here expects
     * the group list to be on screen after this call.
     */
    private static MainActivity home() {
        return start(MainActivity.class, withType(MainActivity.class, "splash"));
    }

    /**
     * Stores the group under its own id, so tests can pick readable keys such as "g1". The members
     * keep the order of the varargs.
     */
    private static void save(String id, String name, String admin, Members... members) {
        FirebaseDatabase.getInstance().getReference("Group").child(id).setValue(new Group(id, admin, name, Arrays.asList(members)));
    }

    /**
     * Only id and status differ between seeded members. Status decides whether the group is
     * listed: the next tests show that only "user" counts as membership.
     */
    private static Members member(String id, String status) {
        return new Members(id, "N", "e@x.com", status, "");
    }

    @Test
    public void addButtonCreatesAGroupWithItsCreatorAsOnlyMember() {
        String uid = signUp("ali@x.com", "Ali");
        MainActivity main = home();
        assertNotNull(find(main, string(R.string.empty_group_list)));
        main.findViewById(R.id.addProductFirebase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editGroupName);
        // Saving with an empty name must set the required error on the field and write nothing.
        tap(dialog.getWindow().getDecorView(), string(R.string.save));
        assertEquals(string(R.string.required), name.getError().toString());
        name.setText("Home");
        tap(dialog.getWindow().getDecorView(), string(R.string.save));
        // A valid name closes the dialog.
        assertFalse(dialog.isShowing());

        // Reads the whole "Group" node as a map. Exactly one entry means one save created one
        // record under a generated key.
        Map<?, ?> groups = (Map<?, ?>) read("Group").getValue();
        assertEquals(1, groups.size());
        Map.Entry<?, ?> group = groups.entrySet().iterator().next();
        // Checks the stored record field by field: the creator is the admin, the id equals the
        // generated key, and the creator is the only member, with status user and an empty image.
        assertEquals("{adminId=" + uid + ", id=" + group.getKey() + ", membersList=[{email=ali@x.com, id=" + uid
                + ", image=, name=Ali, status=user}], name=Home}", group.getValue().toString());
        assertNull(find(main, string(R.string.empty_group_list)));
        assertNotNull(find(main, "Home"));
        // The row shows the member count, here one, as an Arabic-Indic digit, then a tab and the
        // member label.
        assertNotNull(find(main, "١\t" + string(R.string.member)));
    }

    @Test
    public void listsOnlyGroupsWhereTheUserIsAUserMember() {
        String sara = signUp("sara@x.com", "Sara");
        String ali = signUp("ali@x.com", "Ali");
        // Ali's status is bind in g1, user in g2 and request in g3, and he is absent from g4. Only
        // g2 may appear in his list.
        save("g1", "Invited", sara, member(sara, "user"), member(ali, "bind"));
        save("g2", "Mine", sara, member(sara, "user"), member(ali, "user"));
        save("g3", "Asked", sara, member(sara, "user"), member(ali, "request"));
        save("g4", "Hers", sara, member(sara, "user"));
        MainActivity main = home();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_products)).getAdapter().getItemCount());
        assertNotNull(find(main, "Mine"));
        // The count is two because g2 holds both Sara and Ali.
        assertNotNull(find(main, "٢\t" + string(R.string.member)));
    }

    @Test
    public void aRecreatedListViewShowsEachGroupOnce() {
        String ali = signUp("ali@x.com", "Ali");
        save("g1", "Home", ali, member(ali, "user"));
        MainActivity main = home();
        // Rebuilds the fragment's view. If the database listeners were attached again without the
        // old ones being removed, the group would appear twice.
        recreateView(main, R.id.frame_product);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_products)).getAdapter().getItemCount());
    }

    @Test
    public void rowOpensTheGroupAndShareSendsItsLink() {
        String ali = signUp("ali@x.com", "Ali");
        save("g1", "Home", ali, member(ali, "user"));
        MainActivity main = home();
        View row = ((RecyclerView) main.findViewById(R.id.recycler_products)).getChildAt(0);

        // Share must open a chooser that wraps an ACTION_SEND whose text is the link built from
        // the group id, here g1.
        row.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://groups.example/g1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the row itself opens ProductActivity with the Group as the serializable extra
        // "group", and MainActivity finishes.
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Home", ((Group) open.getSerializableExtra("group")).getName());
        assertTrue(main.isFinishing());
    }
}
