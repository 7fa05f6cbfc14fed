/*
 * Lists a group's members in item_member_admin rows inside ProductActivity so one of them can be
 * picked with a checkbox. Only "user" members other than groupAdmin show a checkbox. The admin
 * shows the user-type label, and "bind" or "request" members show a status text instead. Checking
 * a box stores its adapter position here and in ProductActivity, and the click then rebinds every
 * row, so the check follows selectedPosition.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.ProductActivity;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import java.util.List;

/**
 * Single-choice member list for ProductActivity. selectedPosition marks the one checked row,
 * starts at -1 so no row begins checked, and is copied into productActivity.selectedPosition
 * on each new check.
 */
public class MemberAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ProductActivity productActivity;
    private final List<Members> membersList;
    private final String groupAdmin;
    private int selectedPosition = -1;

    public MemberAdminAdapter(List<Members> data, ProductActivity productActivity, String groupAdmin) {
        this.membersList = data;
        this.productActivity = productActivity;
        this.groupAdmin = groupAdmin;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_admin, parent, false);
        return new MemberAdminAdapter.MainListItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final MainListItem item = (MainListItem) holder;

        final Members members = membersList.get(position);
        item.textUserName.setText(members.getName());
        // The raw status is written first and then replaced in the branches below. A status
        // matching none of them stays shown as is.
        item.textUserEmail.setText(members.getStatus());

        Glide.with(productActivity)
                .load(members.getImage())
                .fitCenter().placeholder(R.drawable.placeholder)
                .into(item.imageMember);

        // Rebinding checks only the row whose position equals selectedPosition, so a recycled
        // holder does not keep a stale check.
        item.checkBox.setChecked(selectedPosition == position);

        // A click first toggles the box, which fires the change listener below, and only then runs
        // this listener. Tapping unchecked row 2 sets selectedPosition to 2, re-checks the box
        // here and rebinds all rows, so every other row unchecks. Tapping the already checked row
        // unchecks it, leaves selectedPosition unchanged, and is re-checked here, so a tap cannot
        // clear the selection.
        item.checkBox.setOnClickListener(v -> {
            if (selectedPosition == position) {
                item.checkBox.setChecked(true);
            } else {
                item.checkBox.setChecked(false);
            }

            notifyDataSetChanged();
        });

        item.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Only checks are recorded, and unchecking never resets selectedPosition, so it keeps
            // the last checked row.
            if (isChecked) {
                selectedPosition = holder.getAdapterPosition();
                productActivity.selectedPosition = holder.getAdapterPosition();
            }
        });

        // Status and admin id are compared ignoring case. Hiding the checkbox for the admin and
        // for pending members means only other "user" members can be picked by tapping.
        if (members.getStatus().equalsIgnoreCase("user")) {
            if (members.getId().equalsIgnoreCase(groupAdmin)) {
                item.checkBox.setVisibility(View.GONE);
                item.textUserType.setVisibility(View.VISIBLE);
            } else {
                item.checkBox.setVisibility(View.VISIBLE);
                item.textUserType.setVisibility(View.GONE);
            }
            item.textUserEmail.setText(members.getEmail());

        } else if (members.getStatus().equalsIgnoreCase("bind")) {
            item.checkBox.setVisibility(View.GONE);
            item.textUserEmail.setText(productActivity.getString(R.string.memberStatus1));

        } else if (members.getStatus().equalsIgnoreCase("request")) {
            item.checkBox.setVisibility(View.GONE);
            item.textUserEmail.setText(productActivity.getString(R.string.memberStatus2));
        }
    }

    @Override
    public int getItemCount() {
        return membersList.size();
    }

    /**
     * Holds each row's views, looked up once per inflated row.
     */
    static class MainListItem extends RecyclerView.ViewHolder {

        final TextView textUserName, textUserEmail, textUserType;
        final ImageView imageMember;
        final CheckBox checkBox;

        MainListItem(View view) {
            super(view);

            textUserName = view.findViewById(R.id.textUserName);
            textUserEmail = view.findViewById(R.id.textUserEmail);
            textUserType = view.findViewById(R.id.textUserType);

            imageMember = view.findViewById(R.id.imageMember);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }
}
