/*
 * Robolectric tests for the product list of one shared group, shown by ProductActivity. The
 * @Before method signs up Ann, stores a group where she is the only member and starts
 * ProductActivity with that Group as its "group" extra. Products live under Product/<groupId>. The
 * put helper writes them straight to the database, while the UI path uses the add and edit
 * dialogs. A productType of "0" is listed on the exist tab and "1" on the wanted tab. The row
 * helper renders a row as name, unit and amount joined by spaces, so tests compare screen text and
 * stored fields together.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.Screens;
import com.lormerex.tbeh.firebaseVersion.activities.ProductActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.firebaseVersion.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.recreateView;
import static com.lormerex.tbeh.Screens.signUp;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductGroupFragmentTest {
    /**
     * The Product/<groupId> node of the group opened in setUp. put writes under it and read
     * resolves paths against its key.
     */
    private DatabaseReference products;
    /**
     * Reassigned in the last test when the activity is rebuilt, so helpers always act on the
     * current screen.
     */
    private ProductActivity activity;

    @Before
    public void openOwnGroup() {
        String uid = signUp("ann@example.com", "Ann");
        DatabaseReference groups = FirebaseDatabase.getInstance().getReference("Group");
        // push() supplies a generated key that serves both as the group's node key and as its id
        // field.
        String groupId = groups.push().getKey();
        Group group = new Group(groupId, uid, "Home", new ArrayList<>(Collections.singletonList(
                new Members(uid, "Ann", "ann@example.com", "user", ""))));
        groups.child(groupId).setValue(group);
        products = FirebaseDatabase.getInstance().getReference("Product").child(groupId);
        activity = start(ProductActivity.class, new Intent(context(), ProductActivity.class).putExtra("group", group));
    }

    @Test
    public void tabsListTheirOwnTypeAndExistComesFirst() {
        // The exist tab must be selected on entry, and with no products it shows the empty label.
        assertTrue(find(activity, string(R.string.exist)).isSelected());
        assertNotNull(find(activity, string(R.string.empty_list)));
        // Type "1" is wanted, so the exist list stays empty until the wanted tab is tapped.
        put("Milk", "1", 2, null);
        assertEquals(0, list().getAdapter().getItemCount());
        tap(activity, string(R.string.wanted));
        assertEquals("Milk كيلو 2", row(0));
        tap(activity, string(R.string.exist));
        assertNotNull(find(activity, string(R.string.empty_list)));
    }

    @Test
    public void addRequiresNameAndSizeThenCreatesOrMerges() {
        Dialog dialog = openAdd();
        tap(dialog.getWindow().getDecorView(), string(R.string.save));
        assertEquals(string(R.string.required), field(dialog, R.id.editProductName).getError());
        assertEquals(string(R.string.required), field(dialog, R.id.editProductSize).getError());
        // An empty path reads Product/<groupId> itself, which stays null because nothing was
        // written.
        assertNull(read(""));

        add(dialog, "Rice", "3", "shop.example/rice");
        // Takes the single stored product and checks that its productId matches its generated key.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("")).values().iterator().next();
        assertEquals(stored.get("productId"), ((Map<?, ?>) read("")).keySet().iterator().next());
        // A product added from the dialog defaults to type "0", so it lands on the exist tab, and
        // the first unit in the drop-down is stored.
        assertEquals("0", stored.get("productType"));
        assertEquals("حبة", stored.get("productUnit"));
        assertEquals("shop.example/rice", stored.get("productLink"));
        assertEquals("Rice حبة 3", row(0));

        // Adding the same name again merges instead of creating a row: 3 + 2 gives one row with
        // quantity 5.
        add(openAdd(), "Rice", "2", "");
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Rice حبة 5", row(0));
        assertEquals(5L, read(stored.get("productId") + "/productQuantity"));
    }

    @Test
    public void plusAndMinusChangeTheQuantityAndMinusFromOneAsksToDeleteOrMove() {
        String milk = put("Milk", "0", 1, null);
        String eggs = put("Eggs", "0", 1, null);
        // Row 1 is Eggs, inserted after Milk. Plus takes it from 1 to 2 and minus brings it back
        // to 1, with each change written to productQuantity.
        click(1, R.id.image_plus);
        assertEquals("Eggs كيلو 2", row(1));
        assertEquals(2L, read(eggs + "/productQuantity"));
        click(1, R.id.image_minus);
        assertEquals("Eggs كيلو 1", row(1));
        assertEquals(1L, read(eggs + "/productQuantity"));

        // Minus at quantity 1 does not go to 0. It opens a dialog that offers deleting the product
        // or moving it.
        click(1, R.id.image_minus);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(confirm, string(R.string.delete_product)));
        // Choosing the move option sets productType to "1", so Eggs leaves the exist list and only
        // Milk remains.
        tap(confirm, string(R.string.update_product1));
        assertEquals("1", read(eggs + "/productType"));
        assertEquals(1, list().getAdapter().getItemCount());

        click(0, R.id.image_minus);
        // The delete option removes Milk's record. The exist list is then empty, and Eggs waits on
        // the wanted tab with quantity 1.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.delete_product));
        assertNull(read(milk));
        assertNotNull(find(activity, string(R.string.empty_list)));
        tap(activity, string(R.string.wanted));
        assertEquals("Eggs كيلو 1", row(0));
    }

    @Test
    public void swipeLeftDeletesAndSwipeRightEditsOnExistAndBuysOnWanted() {
        String milk = put("Milk", "0", 2, null);
        String eggs = put("Eggs", "0", 4, null);
        // A left swipe on Eggs deletes its record and its row.
        swipe(1, ItemTouchHelper.LEFT);
        assertNull(read(eggs));
        assertEquals(1, list().getAdapter().getItemCount());

        // A right swipe on the exist tab opens the edit dialog, filled with the product's name and
        // quantity.
        swipe(0, ItemTouchHelper.RIGHT);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Milk", field(edit, R.id.editProductName).getText().toString());
        assertEquals("2", field(edit, R.id.editProductSize).getText().toString());
        field(edit, R.id.editProductName).setText("Oat milk");
        field(edit, R.id.editProductSize).setText("6");
        // Saving without touching the unit drop-down keeps the stored unit that put wrote.
        edit.findViewById(R.id.textAdd).performClick();
        idle();
        assertEquals("Oat milk كيلو 6", row(0));
        assertEquals(6L, read(milk + "/productQuantity"));
        assertEquals("كيلو", read(milk + "/productUnit"));
        assertEquals("Oat milk", read(milk + "/productName"));

        // Bread is type "1", so a right swipe on the wanted tab marks it bought. A toast is shown,
        // the type returns to "0" and the wanted list empties.
        String bread = put("Bread", "1", 1, null);
        tap(activity, string(R.string.wanted));
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals("تم الشراء", ShadowToast.getTextOfLatestToast());
        assertEquals("0", read(bread + "/productType"));
        assertNotNull(find(activity, string(R.string.empty_list)));
    }

    @Test
    public void editSavesTheUnitChosenInTheDropDown() {
        String milk = put("Milk", "0", 2, null);
        swipe(0, ItemTouchHelper.RIGHT);
        // This time the first drop-down item is chosen before saving, so that unit replaces the
        // one put stored.
        add(ShadowDialog.getLatestDialog(), "Milk", "2", "");
        assertEquals("حبة", read(milk + "/productUnit"));
        assertEquals("Milk حبة 2", row(0));
    }

    @Test
    public void aRowOpensItsLinkAndARowWithoutOneDoesNothing() {
        put("Rice", "0", 1, "shop.example/rice");
        put("Tea", "0", 1, "https://tea.example/green");
        put("Salt", "0", 1, "");
        String[] opened = {Intent.ACTION_VIEW + " http://shop.example/rice", Intent.ACTION_VIEW + " https://tea.example/green", null};
        for (int i = 0; i < 3; i++) {
            click(i, R.id.linear_main);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], view == null ? null : view.getAction() + " " + view.getDataString());
        }
    }

    @Test
    public void rowButtonsActOnTheirOwnProductAfterARowAboveIsDeleted() {
        put("Tea", "0", 1, null);
        String milk = put("Milk", "0", 1, null);
        String eggs = put("Eggs", "0", 1, null);
        // Deleting Tea shifts Milk to row 0 and Eggs to row 1. The row buttons must act on the
        // product now shown in their row, not the one bound there before the delete.
        swipe(0, ItemTouchHelper.LEFT);
        click(1, R.id.image_plus);
        assertEquals("Milk كيلو 1", row(0));
        assertEquals("Eggs كيلو 2", row(1));
        click(0, R.id.image_minus);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.delete_product));
        assertNull(read(milk));
        assertEquals(2L, read(eggs + "/productQuantity"));
        assertEquals("Eggs كيلو 2", row(0));
    }

    @Test
    public void emptyEditSizeIsRefusedAndARecreatedViewOrScreenListsEachProductOnce() {
        String milk = put("Milk", "0", 2, null);
        swipe(0, ItemTouchHelper.RIGHT);
        Dialog edit = ShadowDialog.getLatestDialog();
        // An emptied size must be refused with the required error, leaving the product unchanged.
        field(edit, R.id.editProductSize).setText("");
        edit.findViewById(R.id.textAdd).performClick();
        assertEquals(string(R.string.required), field(edit, R.id.editProductSize).getError());
        // Rebuilding only the fragment view must not duplicate the row.
        recreateView(activity, R.id.fragment_home_container);
        assertEquals(1, list().getAdapter().getItemCount());
        // Rebuilds the whole activity from the same intent, so the product must still load once
        // from the group in its extra.
        activity = Robolectric.buildActivity(ProductActivity.class, activity.getIntent()).setup().recreate().get();
        idle();
        assertEquals("Milk كيلو 2", row(0));
        // A removal made directly in the database must reach the open list, which falls back to
        // the empty label.
        products.child(milk).removeValue();
        idle();
        assertNotNull(find(activity, string(R.string.empty_list)));
    }

    private void click(int row, int id) {
        // Looks the holder up by adapter position on a laid-out list, then idles so that database
        // writes and list updates finish before the next assertion.
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        idle();
    }

    private void swipe(int row, int direction) {
        Screens.swipe(list(), row, direction);
    }

    private Dialog openAdd() {
        activity.findViewById(R.id.addProductFirebase).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog, then picks the first unit by calling the popup's menu listener directly.
     * The listener is used because a shadow PopupMenu is not clicked through the UI. Idles so the
     * save reaches the database and the list.
     */
    private void add(Dialog dialog, String name, String size, String link) {
        field(dialog, R.id.editProductName).setText(name);
        field(dialog, R.id.editProductSize).setText(size);
        field(dialog, R.id.editProductLink).setText(link);
        dialog.findViewById(R.id.nice_spinner).performClick();
        PopupMenu units = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(units).getOnMenuItemClickListener().onMenuItemClick(units.getMenu().getItem(0));
        dialog.findViewById(R.id.textAdd).performClick();
        idle();
    }

    private EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Writes a product straight to the database with the unit fixed to "كيلو" and returns its
     * generated key. Tests use the key as a path for read.
     */
    private String put(String name, String type, int quantity, String link) {
        String key = products.push().getKey();
        Product product = new Product();
        product.setProductId(key);
        product.setProductName(name);
        product.setProductType(type);
        product.setProductUnit("كيلو");
        product.setProductQuantity(quantity);
        product.setProductLink(link);
        products.child(key).setValue(product);
        idle();
        return key;
    }

    private Object read(String path) {
        // Resolves the path under Product/<groupId>. An empty path returns the whole product map.
        return Screens.read("Product/" + products.getKey() + "/" + path).getValue();
    }

    private RecyclerView list() {
        return Screens.laidOut(activity.findViewById(R.id.recycler_products));
    }

    private String row(int i) {
        View row = list().findViewHolderForAdapterPosition(i).itemView;
        // Joins the name, unit and amount texts with spaces, giving for example "Milk كيلو 2".
        return text(row, R.id.text_product_name) + " " + text(row, R.id.text_product_unit) + " " + text(row, R.id.text_amount);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
