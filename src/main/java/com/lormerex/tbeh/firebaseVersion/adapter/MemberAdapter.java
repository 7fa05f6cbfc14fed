/*
 * Binds one group's Members to item_member rows in MemberFragment, choosing each row's look from
 * the member's status. "user" members show their email and a delete icon, except the member whose
 * id matches groupAdmin, who gets the user-type label instead. "bind" members get a cancel action
 * and "request" members get accept and refuse. Images load through Glide tied to the fragment.
 * Every action calls back into MemberFragment with the row's bound position, and the list change
 * is left to the fragment.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.fragments.MemberFragment;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MemberFragment memberFragment;
    /**
     * groupAdmin is compared, ignoring case, with member ids; the matching row hides its delete
     * icon.
     */
    private final String groupAdmin;
    private final List<Members> membersList;


    public MemberAdapter(List<Members> data, MemberFragment memberFragment, String groupAdmin) {
        this.membersList = data;
        this.memberFragment = memberFragment;
        this.groupAdmin = groupAdmin;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
        return new MemberAdapter.MainListItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final MainListItem item = (MainListItem) holder;

        final Members members = membersList.get(position);
        item.textUserName.setText(members.getName());

        // Glide is bound to the fragment, so loads follow its lifecycle. The placeholder drawable
        // shows until the member image is ready.
        Glide.with(memberFragment)
                .load(members.getImage())
                .fitCenter().placeholder(R.drawable.placeholder)
                .into(item.imageMember);

        // Status is matched ignoring case. Each branch sets imageDelete and linearActions itself,
        // because recycled rows otherwise keep their last visibilities. A status matching none of
        // the three leaves the row as last bound.
        if (members.getStatus().equalsIgnoreCase("user")) {
            if (members.getId().equalsIgnoreCase(groupAdmin)) {
                item.imageDelete.setVisibility(View.GONE);
                item.textUserType.setVisibility(View.VISIBLE);
            } else {
                item.imageDelete.setVisibility(View.VISIBLE);
                item.textUserType.setVisibility(View.GONE);
            }
            item.linearActions.setVisibility(View.GONE);
            item.textUserEmail.setText(members.getEmail());

        } else if (members.getStatus().equalsIgnoreCase("bind")) {
            item.linearActions.setVisibility(View.VISIBLE);
            item.imageDelete.setVisibility(View.GONE);

            item.textConfirm.setVisibility(View.GONE);
            item.textRemove.setText(memberFragment.getString(R.string.cancel));

            item.textUserEmail.setText(memberFragment.getString(R.string.memberStatus1));

        } else if (members.getStatus().equalsIgnoreCase("request")) {
            item.imageDelete.setVisibility(View.GONE);
            item.linearActions.setVisibility(View.VISIBLE);
            item.textConfirm.setVisibility(View.VISIBLE);
            item.textConfirm.setText(memberFragment.getString(R.string.accept));
            item.textRemove.setText(memberFragment.getString(R.string.refuse));
            item.textUserEmail.setText(memberFragment.getString(R.string.memberStatus2));
        }


        // The delete icon and the remove button both call removeMemberFromGroup with the position
        // captured when this row was bound.
        item.imageDelete.setOnClickListener(view -> memberFragment.removeMemberFromGroup(position));

        item.textRemove.setOnClickListener(view -> memberFragment.removeMemberFromGroup(position));

        // Confirm passes the same bound position to updateMemberFromGroup.
        item.textConfirm.setOnClickListener(view -> memberFragment.updateMemberFromGroup(position));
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
        final ImageView imageMember, imageDelete;
        final TextView textConfirm, textRemove;
        final LinearLayout linearActions;

        MainListItem(View view) {
            super(view);

            textUserName = view.findViewById(R.id.textUserName);
            textUserEmail = view.findViewById(R.id.textUserEmail);
            textUserType = view.findViewById(R.id.textUserType);

            imageMember = view.findViewById(R.id.imageMember);
            imageDelete = view.findViewById(R.id.imageDelete);
            linearActions = view.findViewById(R.id.linearActions);
            textConfirm = view.findViewById(R.id.textConfirm);
            textRemove = view.findViewById(R.id.textRemove);


        }
    }
}
