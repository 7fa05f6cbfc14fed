/*
 * Robolectric tests for the group product screen: its member sync on opening and its popup menu
 * actions for members, leaving, deleting and renaming. Each test goes through open, which writes
 * group g1 with admin "ali" and one product, logs a user in and starts the screen with the same
 * group as an extra. choose opens the menu, fires an item by position through the popup's listener
 * and returns the newest dialog's view. Checks read the database back and inspect the started
 * intent and whether the screen finished.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.Screens;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.logIn;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    private static Members member(String id, String status) {
        return new Members(id, id, id + "@x.com", status, "");
    }

    /** Saves group "g1" of the admin "ali" with its products, and opens it as the given user. */
    private static ProductActivity open(String user, Members... members) {
        // The same group object is written and sent as the extra, so the screen's snapshot matches
        // the database unless a test writes afterwards. The product is a bare map so the delete
        // tests can check that the whole Product/g1 node is gone.
        Group group = new Group("g1", "ali", "Home", new ArrayList<>(Arrays.asList(members)));
        FirebaseDatabase.getInstance().getReference("Group/g1").setValue(group);
        FirebaseDatabase.getInstance().getReference("Product/g1/p1").setValue(Collections.singletonMap("productName", "Milk"));
        logIn(user, user + "@mail.com", user + " N");
        return start(ProductActivity.class, new Intent(context(), ProductActivity.class).putExtra("group", group));
    }

    private static Menu menu(ProductActivity activity) {
        activity.findViewById(R.id.imageMenu).performClick();
        // Clicking the menu image shows a popup, and its menu is taken from Robolectric's record
        // of the latest popup.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static View choose(ProductActivity activity, int item) {
        menu(activity);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item at that position, so item is a menu index,
        // not an id: index 1 is leave, 2 delete and 3 rename, going by the dialogs the tests
        // expect.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static Object read(String path, Class<?> type) {
        // Qualified with Screens because this class declares its own read; getValue on a missing
        // node returns null, which the delete tests rely on.
        return Screens.read(path).getValue(type);
    }

    private static Group stored() {
        return (Group) read("Group/g1", Group.class);
    }

    private static String message(View dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
    }

    /**
     * Leaving or deleting must both start MainActivity and finish the product screen.
     */
    private static void assertBackHome(ProductActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingShowsTheNameAndRefreshesTheOwnMemberEntry() {
        // The image stored in preferences must end up in Sara's entry at index 1, with the name
        // and email from her login. Ali's entry at index 0 keeps the name "ali", so only the
        // current user's entry is refreshed.
        new PreferenceHelper(context()).setUserImage("pic.jpg");
        ProductActivity activity = open("sara", member("ali", "user"), member("sara", "user"));
        assertEquals("Home", ((TextView) activity.findViewById(R.id.textToolbar)).getText().toString());
        Members sara = stored().getMembersList().get(1);
        assertEquals(Arrays.asList("sara N", "sara@mail.com", "pic.jpg"), Arrays.asList(sara.getName(), sara.getEmail(), sara.getImage()));
        assertEquals("ali", stored().getMembersList().get(0).getName());
    }

    @Test
    public void openingKeepsMembersWhoJoinedSinceAndSkipsANonMember() {
        Group old = new Group("g1", "ali", "Home", new ArrayList<>(Arrays.asList(member("ali", "user"))));
        // Badr is stored after the old snapshot was made, and reopening with that snapshot must
        // keep him, so the screen merges with the stored list rather than writing the snapshot
        // back.
        open("ali", member("ali", "user"), member("badr", "request"));
        start(ProductActivity.class, new Intent(context(), ProductActivity.class).putExtra("group", old));
        assertEquals("badr", stored().getMembersList().get(1).getId());

        // Omar is not in the group, so opening as him must leave the list at two entries and add
        // nothing for him.
        logIn("omar", "omar@mail.com", "omar N");
        start(ProductActivity.class, new Intent(context(), ProductActivity.class).putExtra("group", old));
        assertEquals(2, stored().getMembersList().size());
    }

    @Test
    public void menuShowsAllToTheAdminAndOnlyLeaveToAMember() {
        ProductActivity admin = open("ali", member("ali", "user"), member("sara", "user"));
        Menu menu = menu(admin);
        // The admin sees all four items. Picking the members item starts MemberActivity with the
        // group id and admin id in the "poemBundle" bundle.
        for (int i = 0; i < 4; i++) {
            assertTrue(menu.getItem(i).isVisible());
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.navigation_members));
        Intent members = shadowOf(admin).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("g1", members.getBundleExtra("poemBundle").getString("groupId"));
        assertEquals("ali", members.getBundleExtra("poemBundle").getString("groupAdmin"));

        menu = menu(open("sara", member("ali", "user"), member("sara", "user")));
        // An ordinary member sees only index 1, the leave item.
        assertEquals(Arrays.asList(false, true, false, false), Arrays.asList(menu.getItem(0).isVisible(),
                menu.getItem(1).isVisible(), menu.getItem(2).isVisible(), menu.getItem(3).isVisible()));
    }

    @Test
    public void renameRefusesAnEmptyNameAndKeepsTheNewOne() {
        ProductActivity activity = open("ali", member("ali", "user"), member("sara", "user"));
        // Rename prefills the current name, and an empty name gets the required error with no
        // write. Saving "Food" updates the database and the toolbar and closes the dialog.
        View dialog = choose(activity, 3);
        EditText name = dialog.findViewById(R.id.editGroupName);
        assertEquals("Home", name.getText().toString());
        name.setText("");
        tap(dialog, string(R.string.save));
        assertEquals(string(R.string.required), name.getError().toString());
        assertEquals("Home", stored().getName());
        name.setText("Food");
        tap(dialog, string(R.string.save));
        assertEquals("Food", stored().getName());
        assertEquals("Food", ((TextView) activity.findViewById(R.id.textToolbar)).getText().toString());
        assertFalse(dialog.isShown());

        // Reopening rename shows "Food", and the later admin hand-over still stores "Food". So the
        // screen keeps the new name in its own group, not the "Home" it started with.
        assertEquals("Food", ((EditText) choose(activity, 3).findViewById(R.id.editGroupName)).getText().toString());
        dialog = choose(activity, 1);
        ((RecyclerView) dialog.findViewById(R.id.recyclerMembers)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        tap(dialog, string(R.string.yes));
        assertEquals("Food", stored().getName());
    }

    @Test
    public void deleteRemovesTheGroupAndItsProducts() {
        ProductActivity activity = open("ali", member("ali", "user"), member("sara", "user"));
        // Delete asks with delete_group first: "no" keeps the group, while "yes" removes both the
        // group and its product nodes.
        View dialog = choose(activity, 2);
        assertEquals(string(R.string.delete_group), message(dialog));
        tap(dialog, string(R.string.no));
        assertEquals("Home", stored().getName());
        tap(choose(activity, 2), string(R.string.yes));
        assertNull(stored());
        assertNull(read("Product/g1", Object.class));
        assertBackHome(activity);
    }

    @Test
    public void memberLeavesTheGroup() {
        // An ordinary member leaving removes only their own entry and leaves the admin in place.
        ProductActivity activity = open("sara", member("ali", "user"), member("sara", "user"));
        View dialog = choose(activity, 1);
        assertEquals(string(R.string.logout_group), message(dialog));
        tap(dialog, string(R.string.yes));
        assertEquals(1, stored().getMembersList().size());
        assertEquals("ali", stored().getMembersList().get(0).getId());
        assertBackHome(activity);
    }

    @Test
    public void adminLeavingHandsTheGroupToTheOneChosenMember() {
        // With ali as admin, sara and omar as users and lina as an invite, checkboxes appear only
        // on sara's and omar's rows, not on the admin's own row or the pending invite.
        ProductActivity activity = open("ali", member("ali", "user"), member("sara", "user"),
                member("omar", "user"), member("lina", "bind"));
        View dialog = choose(activity, 1);
        assertEquals(string(R.string.logout_admin_group), message(dialog));
        RecyclerView rows = dialog.findViewById(R.id.recyclerMembers);
        CheckBox[] boxes = new CheckBox[4];
        for (int i = 0; i < 4; i++) {
            boxes[i] = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBox);
        }
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(boxes[0].isShown(), boxes[1].isShown(), boxes[2].isShown(), boxes[3].isShown()));

        // Confirming with nothing chosen shows the chooseAdmin toast, keeps the dialog open and
        // leaves the admin unchanged.
        tap(dialog, string(R.string.yes));
        assertEquals(string(R.string.chooseAdmin), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShown());
        assertEquals("ali", stored().getAdminId());

        boxes[1].performClick();
        idle();
        boxes[2].performClick();
        idle();
        // Checking omar after sara unchecks sara, so only one choice is kept at a time. Confirming
        // makes omar admin and removes ali, leaving three entries with sara first.
        assertFalse(boxes[1].isChecked());
        tap(dialog, string(R.string.yes));
        assertEquals("omar", stored().getAdminId());
        assertEquals(3, stored().getMembersList().size());
        assertEquals("sara", stored().getMembersList().get(0).getId());
        assertBackHome(activity);
    }

    @Test
    public void adminLeavingCanHandTheGroupToTheFirstRow() {
        // The one eligible member sits at adapter position 0, so checking the first row must still
        // count as a choice.
        ProductActivity activity = open("ali", member("sara", "user"), member("ali", "user"));
        View dialog = choose(activity, 1);
        CheckBox sara = ((RecyclerView) dialog.findViewById(R.id.recyclerMembers))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox);
        assertFalse(sara.isChecked());
        sara.performClick();
        idle();
        tap(dialog, string(R.string.yes));
        assertEquals("sara", stored().getAdminId());
        assertBackHome(activity);
    }

    @Test
    public void onlyMemberAdminLeavingDeletesTheGroupAndItsProducts() {
        ProductActivity activity = open("ali", member("ali", "user"));
        View dialog = choose(activity, 1);
        // When the admin is the only member, the dialog shows logout_admin_group2, and leaving
        // deletes the group and its products instead of handing the group over.
        assertEquals(string(R.string.logout_admin_group2), message(dialog));
        tap(dialog, string(R.string.yes));
        assertNull(stored());
        assertNull(read("Product/g1", Object.class));
        assertBackHome(activity);
    }
}
