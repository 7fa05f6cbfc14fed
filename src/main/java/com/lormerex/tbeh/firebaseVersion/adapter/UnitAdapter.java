/*
 * Lists units by name on the settings screen, each row with an edit button and a delete button.
 * Editing is handed to SettingActivity's adding dialog along with the unit's id. Deleting goes
 * through a confirm dialog that asks the activity to remove the unit, then drops the row from the
 * list. getData returns that same list object, so callers see deletions made here.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.SettingActivity;
import com.lormerex.tbeh.firebaseVersion.model.Units;
import com.lormerex.tbeh.helper.MyContextWrapper;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Units> unitsList;
    private final SettingActivity settingActivity;

    public UnitAdapter(List<Units> list, SettingActivity context) {
        unitsList = list;
        this.settingActivity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_units, parent, false);
        return new MainListItem(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MainListItem mainListTypeItem = (MainListItem) holder;
        final Units m = unitsList.get(position);
        mainListTypeItem.text_unit_name.setText(m.getUnitName());

        // Edit passes the unit id captured at bind time. Delete reads the adapter position at
        // click time, so rows shifted by earlier deletions still map to the right unit.
        mainListTypeItem.image_edit.setOnClickListener(view -> settingActivity.ShowAddingDialog(m.getUnitId()));
        mainListTypeItem.image_delete.setOnClickListener(view -> ShowDeleteDialog(mainListTypeItem.getAdapterPosition()));
    }


    @Override
    public int getItemCount() {
        return unitsList.size();
    }

    static class MainListItem extends RecyclerView.ViewHolder {
        final TextView text_unit_name;
        final ImageView image_edit, image_delete;

        MainListItem(View view) {
            super(view);

            text_unit_name = view.findViewById(R.id.text_unit_name);
            image_edit = view.findViewById(R.id.image_edit);
            image_delete = view.findViewById(R.id.image_delete);
        }
    }

    /**
     * Asks for confirmation before deleting the unit at the row's current position.
     */
    private void ShowDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(settingActivity, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(settingActivity, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_delete);
        dialog.show();

        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        // The id is read before remove(position), which shifts every later unit down one index;
        // notifyItemRemoved then animates just that row away.
        yes.setOnClickListener(v -> {
            settingActivity.removeUnit(unitsList.get(position).getUnitId());
            unitsList.remove(position);
            notifyItemRemoved(position);
            dialog.cancel();
        });

        no.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Returns the adapter's own list, not a copy; changes a caller makes appear on screen only
     * after a notify call.
     */
    public List<Units> getData() {
        return unitsList;
    }
}
