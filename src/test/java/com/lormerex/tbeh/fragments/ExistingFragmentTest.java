/*
 * Tests for the offline product list, ExistingFragment, and the ForsahDB queries behind it. Each
 * test seeds products through ForsahDB, where the third argument is the type ("0" for the exist
 * list, "1" for the wanted list). It then shows the fragment for one type in a bare
 * AppCompatActivity, drives the rows by clicks and swipes, and reads the table back through names.
 * Every UI step goes through layOut, which idles and lays the list out before holders are looked
 * up.
 */
package com.lormerex.tbeh.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.Screens;
import com.lormerex.tbeh.offline.ForsahDB;
import com.lormerex.tbeh.offline.models.ProductModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.laidOut;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExistingFragmentTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own store and activity.
     */
    private final ForsahDB db = new ForsahDB(context());
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private RecyclerView list(String type) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ExistingFragment.newInstance(type)).commitNow();
        return layOut();
    }

    private RecyclerView layOut() {
        idle();
        return laidOut(activity.findViewById(R.id.recycler_products));
    }

    private void click(int position, int id) {
        layOut().findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    private void swipe(int position, int direction) {
        Screens.swipe(layOut(), position, direction);
    }

    private void dialogTap(String words) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
    }

    private String names(String type) {
        StringBuilder names = new StringBuilder();
        for (ProductModel product : db.getAllProducts(type)) {
            // Joins each name and quantity with no space, for example "Milk3", and separates
            // products with spaces. The result is empty when the type has no products.
            names.append(product.getProductName()).append(product.getProductQuantity()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listShowsOneTypeAndPlusMinusWriteTheQuantity() {
        db.addToProducts("Milk", "كيلو", "0", 2);
        db.addToProducts("Bread", "حبة", "1", 1);
        View screen = list("0");
        assertNotNull(find(screen, "Milk"));
        assertNull(find(screen, "Bread"));

        // Milk starts at 2: plus makes it 3, and two minuses bring it to 1 without any dialog.
        click(0, R.id.image_plus);
        assertEquals("Milk3", names("0"));
        click(0, R.id.image_minus);
        click(0, R.id.image_minus);
        assertEquals("Milk1", names("0"));
        assertNull(ShadowDialog.getLatestDialog());
        // Minus at 1 asks first. Choosing the move option turns Milk into type "1" at quantity 1,
        // after Bread, and the exist list shows its empty view.
        click(0, R.id.image_minus);
        dialogTap(string(R.string.update_product1));
        assertEquals("", names("0"));
        assertEquals("Milk1 Bread1", names("1"));
        assertTrue(activity.findViewById(R.id.emptyView).isShown());
    }

    @Test
    public void confirmDeletesAndSwipesDeleteEditOrMove() {
        db.addToProducts("Rice", "كيلو", "0", 2);
        db.addToProducts("Oil", "حبة", "0", 1);
        db.addToProducts("Tea", "حبة", "1", 1);
        db.addToProducts("Jam", "حبة", "1", 1);
        list("0");
        // The left swipe deletes Rice, leaving Oil at row 0.
        swipe(0, ItemTouchHelper.LEFT);
        assertEquals("Oil1", names("0"));
        swipe(0, ItemTouchHelper.RIGHT);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Oil", ((EditText) edit.findViewById(R.id.editProductName)).getText().toString());
        ((EditText) edit.findViewById(R.id.editProductSize)).setText("");
        // With an empty size, saving is refused and the dialog stays open.
        edit.findViewById(R.id.textAdd).performClick();
        assertTrue(edit.isShowing());
        edit.findViewById(R.id.nice_spinner).performClick();
        PopupMenu units = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(units).getOnMenuItemClickListener().onMenuItemClick(units.getMenu().getItem(0));
        ((EditText) edit.findViewById(R.id.editProductSize)).setText("5");
        edit.findViewById(R.id.textAdd).performClick();
        assertEquals("Oil5", names("0"));
        assertEquals("كيلو", db.getAllProducts("0").get(0).getProductUnit());
        assertNotNull(find(layOut(), "5"));

        list("1");
        // On the wanted list, Tea has quantity 1, so minus opens the dialog. Delete removes Tea
        // and leaves Jam.
        click(0, R.id.image_minus);
        dialogTap(string(R.string.delete_product));
        assertEquals("Jam1", names("1"));
        // A right swipe on the wanted list marks Jam bought. It moves to type "0" after Oil and
        // leaves the shown list.
        swipe(0, ItemTouchHelper.RIGHT);
        assertEquals("تم الشراء", ShadowToast.getTextOfLatestToast());
        assertEquals("Oil5 Jam1", names("0"));
        assertNull(find(activity.findViewById(android.R.id.content), "Jam"));
    }

    @Test
    public void minusAfterASwipeDeleteActsOnTheTappedRow() {
        db.addToProducts("تفاح", "حبة", "0", 1);
        db.addToProducts("موز", "حبة", "0", 1);
        db.addToProducts("عنب", "حبة", "0", 1);
        list("0");
        // After the first product is swiped away, minus on the new row 0 must delete the second
        // product, not a stale one, leaving only the third.
        swipe(0, ItemTouchHelper.LEFT);
        click(0, R.id.image_minus);
        dialogTap(string(R.string.delete_product));
        assertEquals("عنب1", names("0"));
    }

    @Test
    public void aRecreatedListKeepsItsType() {
        db.addToProducts("Tea", "حبة", "1", 1);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ExistingFragment.newInstance("1")).commitNow();
        // Recreating the activity restores the fragment. It must still list type "1", so the type
        // has to survive as a fragment argument.
        screen.recreate();
        idle();
        assertNotNull(find(laidOut(screen.get().findViewById(R.id.recycler_products)), "Tea"));
    }

    @Test
    public void queriesChangeOnlyTheirRow() {
        // The apostrophes in the names check that every query accepts text containing quotes.
        db.addToProducts("Mom's tea", "حبة", "1", 2);
        db.addToProducts("Salt", "كيلو", "0", 1);
        int tea = db.getAllProducts("1").get(0).getOffID();
        // updateProduct changes name, unit and quantity of only this row. The quantity and type
        // updates then move it to type "0" with 9, next to Salt, while type "1" becomes empty.
        db.updateProduct(tea, "Dad's tea", "كيلو", 4);
        assertEquals("كيلو", db.getAllProducts("1").get(0).getProductUnit());
        db.updateProductQuantity(tea, 9);
        db.updateProductType(tea, "0");
        assertEquals("Dad's tea9 Salt1", names("0") + names("1"));
        // The delete query takes the id as a string.
        db.deleteProductSelected("" + tea);
        assertEquals("Salt1", names("0"));
    }
}
