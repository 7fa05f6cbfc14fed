/*
 * Robolectric tests for the units settings screen: listing, adding, editing and deleting units
 * under the "Units" node, and the back button. addStored seeds units with push keys, and stored()
 * reads them back in key order. Push keys grow with creation time, so that order matches insertion
 * order. Row helpers lay out the list before fetching a row, and each check compares the database
 * with the rows shown.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.model.Units;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.laidOut;
import static com.lormerex.tbeh.Screens.read;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Set by open(); each test opens its own screen before using the row helpers.
     */
    private SettingActivity setting;

    private static DatabaseReference units() {
        return FirebaseDatabase.getInstance().getReference("Units");
    }

    private static String addStored(String name) {
        // The pushed key is also written as the unit's id, so the id and the node key agree; it is
        // returned for the edit test.
        DatabaseReference ref = units().push();
        ref.setValue(new Units(ref.getKey(), name));
        return ref.getKey();
    }

    private static List<Units> stored() {
        List<Units> list = new ArrayList<>();
        for (DataSnapshot child : read("Units").getChildren()) {
            list.add(child.getValue(Units.class));
        }
        return list;
    }

    private void open() {
        setting = start(SettingActivity.class, new Intent(context(), SettingActivity.class));
    }

    private RecyclerView.ViewHolder row(int position) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, hence laidOut
        // first.
        return laidOut(setting.findViewById(R.id.recyclerUnits)).findViewHolderForAdapterPosition(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).itemView.findViewById(R.id.text_unit_name)).getText().toString();
    }

    private int rows() {
        // Counts adapter items, so it does not depend on layout.
        return ((RecyclerView) setting.findViewById(R.id.recyclerUnits)).getAdapter().getItemCount();
    }

    private void save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editUnitName)).setText(name);
        // The same save button serves both the add and the edit dialog.
        dialog.findViewById(R.id.textAdd).performClick();
        idle();
    }

    private Dialog addDialog() {
        setting.findViewById(R.id.addUnitFirebase).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheStoredUnitsInOrder() {
        addStored("kilo");
        addStored("litre");
        addStored("box");
        open();
        // Rows follow insertion order: kilo, litre, box.
        assertEquals(3, rows());
        assertEquals("kilo", rowName(0));
        assertEquals("litre", rowName(1));
        assertEquals("box", rowName(2));
    }

    @Test
    public void addNeedsANewNonEmptyName() {
        open();
        Dialog dialog = addDialog();
        // An empty name keeps the dialog open with the required error and writes nothing.
        save(dialog, "");
        assertEquals(string(R.string.required), ((EditText) dialog.findViewById(R.id.editUnitName)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(0, stored().size());

        save(dialog, "kilo");
        List<Units> units = stored();
        assertEquals(1, units.size());
        assertEquals("kilo", units.get(0).getUnitName());
        // The saved unit gets a non-empty generated id.
        assertTrue(units.get(0).getUnitId().length() > 0);
        assertEquals("kilo", rowName(0));

        // Adding an existing name again shows unitExist and adds neither a record nor a row.
        save(addDialog(), "kilo");
        assertEquals(string(R.string.unitExist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        assertEquals(1, rows());
    }

    @Test
    public void editRenamesTheRowsUnit() {
        addStored("kilo");
        String id = addStored("litre");
        open();
        // Editing row 1 renames that unit in place, keeps its id, leaves row 0 alone and adds no
        // row.
        row(1).itemView.findViewById(R.id.image_edit).performClick();
        save(ShadowDialog.getLatestDialog(), "gram");
        List<Units> units = stored();
        assertEquals("kilo", units.get(0).getUnitName());
        assertEquals("gram", units.get(1).getUnitName());
        assertEquals(id, units.get(1).getUnitId());
        assertEquals("gram", rowName(1));
        assertEquals(2, rows());
    }

    @Test
    public void deleteAsksThenRemovesTheUnitAndItsRow() {
        addStored("kilo");
        addStored("litre");
        open();
        row(0).itemView.findViewById(R.id.image_delete).performClick();
        // "No" keeps both units. Each "yes" removes row 0, and the remaining unit moves up to
        // position 0; deleting the last one leaves an empty list.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.no));
        assertEquals(2, stored().size());
        assertEquals(2, rows());

        row(0).itemView.findViewById(R.id.image_delete).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.yes));
        assertEquals("litre", stored().get(0).getUnitName());
        assertEquals("litre", rowName(0));

        row(0).itemView.findViewById(R.id.image_delete).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.yes));
        assertEquals(0, stored().size());
        assertEquals(0, rows());
    }

    @Test
    public void backFinishesTheScreen() {
        open();
        setting.findViewById(R.id.imageBack).performClick();
        // The back image finishes the screen.
        assertTrue(setting.isFinishing());
    }
}
