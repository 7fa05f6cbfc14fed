/*
 * Robolectric tests for HomeFragment, which shows the signed-up user's own products from the
 * Firebase node Product/<uid> in exist and wanted tabs. It also has a second add button that
 * writes to the offline ForsahDB table. home seeds products given as name, type and quantity
 * triples and adds the fragment to a bare AppCompatActivity. stored reads Product/<uid> back keyed
 * by product name. Rows are found by adapter position on the laid-out list, and dialogs are filled
 * through fill.
 */
package com.lormerex.tbeh.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.Screens;
import com.lormerex.tbeh.firebaseVersion.model.Product;
import com.lormerex.tbeh.offline.ForsahDB;
import com.lormerex.tbeh.offline.models.ProductModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.recreateView;
import static com.lormerex.tbeh.Screens.laidOut;
import static com.lormerex.tbeh.Screens.read;
import static com.lormerex.tbeh.Screens.signUp;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * A field initializer, so each test signs up afresh and seeds under a new uid.
     */
    private final String uid = signUp("home@mail.example", "Home");
    private AppCompatActivity activity;

    private static void put(String owner, String name, String type, String quantity) {
        // push() gives each product a generated key, which is also written as its productId. The
        // unit is always "كيلو".
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Product").child(owner).push();
        Product product = new Product();
        product.setProductId(ref.getKey());
        product.setProductName(name);
        product.setProductType(type);
        product.setProductUnit("كيلو");
        product.setProductQuantity(Integer.parseInt(quantity));
        ref.setValue(product);
    }

    private View home(String... nameTypeQuantity) {
        // Reads the arguments three at a time: name, type, quantity. A count that is not a
        // multiple of three fails with an array index error.
        for (int i = 0; i < nameTypeQuantity.length; i += 3) {
            put(uid, nameTypeQuantity[i], nameTypeQuantity[i + 1], nameTypeQuantity[i + 2]);
        }
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        idle();
        return activity.findViewById(android.R.id.content);
    }

    private Map<String, Product> stored() {
        Map<String, Product> found = new LinkedHashMap<>();
        for (DataSnapshot child : read("Product/" + uid).getChildren()) {
            // Keys by name, so products with the same name collapse to the last one read. The
            // merge tests rely on stored().size() staying small.
            found.put(child.child("productName").getValue(String.class), child.getValue(Product.class));
        }
        return found;
    }

    private View row(int position) {
        return laidOut(activity.findViewById(R.id.recycler_products)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void swipe(int position, int direction) {
        // Swipes on the row's parent RecyclerView, the list currently laid out.
        Screens.swipe((RecyclerView) row(position).getParent(), position, direction);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void dialogTap(String words) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
    }

    private static Dialog fill(String name, String size) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editProductName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editProductSize)).setText(size);
        // Clicks save and idles. Returns the dialog so callers can check it stayed open after
        // refused input.
        dialog.findViewById(R.id.textAdd).performClick();
        idle();
        return dialog;
    }

    @Test
    public void tabsShowOwnProductsByTypeAndAddWritesTheOfflineTable() {
        // Tea belongs to another owner, so it must never show in this user's tabs.
        put("other", "Tea", "0", "1");
        View home = home("Milk", "0", "1", "Bread", "1", "2");
        assertNotNull(find(home, "Milk"));
        assertNull(find(home, "Bread"));
        assertNull(find(home, "Tea"));
        tap(home, string(R.string.wanted));
        assertNotNull(find(home, "Bread"));
        assertNull(find(home, "Milk"));

        // This button writes to the offline table, not to Firebase. While the wanted tab is open,
        // the new product gets type "1".
        click(home, R.id.addProduct);
        ShadowDialog.getLatestDialog().findViewById(R.id.nice_spinner).performClick();
        PopupMenu units = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(units).getOnMenuItemClickListener().onMenuItemClick(units.getMenu().getItem(0));
        // An empty size keeps the dialog open. The retry with 4 then stores Eggs with the first
        // drop-down unit.
        assertTrue(fill("Eggs", "").isShowing());
        fill("Eggs", "4");
        ProductModel eggs = new ForsahDB(context()).getAllProducts("1").get(0);
        assertEquals("Eggs حبة 4", eggs.getProductName() + " " + eggs.getProductUnit() + " " + eggs.getProductQuantity());
    }

    @Test
    public void addRequiresFieldsMergesByNameAndPlusMinusWriteTheQuantity() {
        View home = home();
        click(home, R.id.addProductFirebase);
        // Both fields empty: the dialog stays open and both show the required error.
        Dialog dialog = fill("", "");
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.required), ((EditText) dialog.findViewById(R.id.editProductName)).getError());
        assertEquals(string(R.string.required), ((EditText) dialog.findViewById(R.id.editProductSize)).getError());
        fill("Milk", "3");
        click(home, R.id.addProductFirebase);
        // The same name merges: 3 + 2 stores quantity 5 on the one Milk record, with type "0".
        fill("Milk", "2");
        assertEquals(5, stored().get("Milk").getProductQuantity());
        assertEquals("0", stored().get("Milk").getProductType());
        assertNotNull(find(row(0), "5"));

        // Plus, plus, minus on 5 gives 6, still in a single record.
        click(row(0), R.id.image_plus);
        click(row(0), R.id.image_plus);
        click(row(0), R.id.image_minus);
        assertEquals(6, stored().get("Milk").getProductQuantity());
        assertEquals(1, stored().size());
    }

    @Test
    public void minusToZeroAndSwipesDeleteEditOrMove() {
        View home = home("Milk", "0", "1", "Rice", "0", "2", "Oil", "0", "1", "Bread", "1", "1");
        // Milk starts at 1, so minus opens the dialog. The move option sets Milk's type to "1".
        click(row(0), R.id.image_minus);
        dialogTap(string(R.string.update_product1));
        assertEquals("1", stored().get("Milk").getProductType());
        // Row 0 is now Rice, 2 after plus becomes 3. The right swipe edits it into Brown rice with
        // 7, keeping type "0".
        click(row(0), R.id.image_plus);
        swipe(0, ItemTouchHelper.RIGHT);
        fill("Brown rice", "7");
        assertEquals(7, stored().get("Brown rice").getProductQuantity());
        assertEquals("0", stored().get("Brown rice").getProductType());
        // Row 1 is Oil, and the left swipe deletes its record.
        swipe(1, ItemTouchHelper.LEFT);
        assertNull(stored().get("Oil"));
        assertNotNull(find(home, "Brown rice"));
        assertNull(find(home, "Oil"));

        tap(home, string(R.string.wanted));
        // On the wanted tab, row 1 is Bread at quantity 1, so minus then delete removes it.
        click(row(1), R.id.image_minus);
        dialogTap(string(R.string.delete_product));
        assertNull(stored().get("Bread"));
        // Row 0 on the wanted tab is Milk. The right swipe marks it bought, resets its type to "0"
        // and shows the toast, leaving Brown rice and Milk stored.
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals("0", stored().get("Milk").getProductType());
        assertEquals("تم الشراء", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());
    }

    @Test
    public void aProductRemovedElsewhereLeavesAndARecreatedViewListsItOnceAndEmptyEditSizeIsRefused() {
        home("Milk", "0", "1", "Rice", "0", "2");
        // Deletes Milk directly in the database to check that the open list follows changes made
        // elsewhere.
        FirebaseDatabase.getInstance().getReference("Product/" + uid + "/" + stored().get("Milk").getProductId()).removeValue();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_products);
        assertEquals(1, list.getAdapter().getItemCount());
        // Rebuilding the view must still give one row, not a duplicate from listeners attached
        // again.
        recreateView(activity, R.id.fragment_home_container);
        assertEquals(1, ((RecyclerView) row(0).getParent()).getAdapter().getItemCount());
        swipe(0, ItemTouchHelper.RIGHT);
        // In the edit dialog an empty size is refused: the dialog stays open with the required
        // error.
        Dialog edit = fill("Rice", "");
        assertTrue(edit.isShowing());
        assertEquals(string(R.string.required), ((EditText) edit.findViewById(R.id.editProductSize)).getError());
    }
}
