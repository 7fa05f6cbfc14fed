/*
 * Binds a list of Group objects to item_group rows, with the type string given at construction
 * choosing one of three row layouts: "user" rows show the member count and a share icon, "request"
 * rows show a single cancel action, and "bind" rows show accept and refuse actions. Confirm and
 * remove clicks find the member entry matching userId and hand it to GroupFragment, then drop the
 * row from groupList. Because the list is held by reference, removing a row also changes the
 * caller's list. Tapping a "user" row opens ProductActivity with the group and then calls
 * groupFragment.finish().
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.ProductActivity;
import com.lormerex.tbeh.firebaseVersion.fragments.GroupFragment;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * type is compared, ignoring case, with "user", "request" and "bind" in both binding and row
     * clicks. Any other value leaves a recycled row's visibilities as its last binding set them.
     */
    private final String type, userId;
    private final GroupFragment groupFragment;
    private final List<Group> groupList;
    private final Context context;

    public GroupAdapter(List<Group> data, Context context, GroupFragment groupFragment, String type, String userId) {
        this.groupList = data;
        this.groupFragment = groupFragment;
        this.context = context;
        this.type = type;
        this.userId = userId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new GroupAdapter.MainListItem(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates MainListItem.
        final MainListItem item = (MainListItem) holder;

        final Group group = groupList.get(position);
        item.textGroupName.setText(group.getName());

        // Each branch sets the visibility of linearActions and imageShare explicitly. Holders are
        // reused, so a row last bound as another type would otherwise keep that type's buttons.
        if (type.equalsIgnoreCase("user")) {
            item.linearActions.setVisibility(View.GONE);
            // The count is the size of the group's member list followed by a tab and the member
            // label, so a group with 3 members shows "3", a tab, then that string.
            item.textGroupNumber.setText(String.format("%d\t%s", group.getMembersList().size(), context.getString(R.string.member)));
            item.imageShare.setVisibility(View.VISIBLE);

        } else if (type.equalsIgnoreCase("request")) {

            // Request rows hide textConfirm, which leaves textRemove, labelled cancel, as the only
            // action.
            item.textGroupNumber.setText(groupFragment.getString(R.string.groupStatus2));
            item.linearActions.setVisibility(View.VISIBLE);
            item.imageShare.setVisibility(View.GONE);

            item.textConfirm.setVisibility(View.GONE);
            item.textRemove.setText(groupFragment.getString(R.string.cancel));

        } else if (type.equalsIgnoreCase("bind")) {
            item.imageShare.setVisibility(View.GONE);
            item.textGroupNumber.setText(groupFragment.getString(R.string.groupStatus1));

            item.linearActions.setVisibility(View.VISIBLE);
            item.textConfirm.setVisibility(View.VISIBLE);

            item.textConfirm.setText(groupFragment.getString(R.string.accept));
            item.textRemove.setText(groupFragment.getString(R.string.refuse));
        }


        // Only "user" rows react to a tap; for "request" and "bind" rows this listener does
        // nothing.
        item.linear_main.setOnClickListener(view -> {
            if (type.equalsIgnoreCase("user")) {
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("group", group);
                context.startActivity(intent);
                groupFragment.finish();
            }
        });


        // Every member entry whose id equals userId, ignoring case, is passed to the fragment by
        // index, not only the first match. After that the row is dropped from this list.
        item.textConfirm.setOnClickListener(view -> {

            for (int i = 0; i < group.getMembersList().size(); i++) {
                if (group.getMembersList().get(i).getId().equalsIgnoreCase(userId)) {
                    groupFragment.updateMemberFromGroup(group, group.getId(), i);
                }
            }
            // The current adapter position is read here rather than the bound position, because
            // earlier removals shift rows without rebinding them. For example, after row 0 is
            // removed, the row bound at 2 now sits at 1.
            int index = holder.getAdapterPosition();
            groupList.remove(index);
            notifyItemRemoved(index);
        });

        // This works like the confirm listener but calls removeMemberFromGroup instead. It serves
        // as cancel on request rows and as refuse on bind rows.
        item.textRemove.setOnClickListener(view -> {

            for (int i = 0; i < group.getMembersList().size(); i++) {
                if (group.getMembersList().get(i).getId().equalsIgnoreCase(userId)) {
                    groupFragment.removeMemberFromGroup(group, group.getId(), i);
                }
            }

            int index = holder.getAdapterPosition();
            groupList.remove(index);
            notifyItemRemoved(index);
        });

        // The share action sends plain text, with the app name as subject and a link ending in the
        // group id, through a chooser so the user picks the receiving app.
        item.imageShare.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + "\n\n");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://groups.example/" + group.getId());
            context.startActivity(Intent.createChooser(sendIntent, "مشاركة التطبيق"));

        });
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does not search the
     * view tree again.
     */
    static class MainListItem extends RecyclerView.ViewHolder {

        final TextView textGroupName, textGroupNumber, textConfirm, textRemove;
        final ImageView imageShare;
        final LinearLayout linear_main, linearActions;

        MainListItem(View view) {
            super(view);

            textGroupName = view.findViewById(R.id.textGroupName);
            textGroupNumber = view.findViewById(R.id.textGroupNumber);
            imageShare = view.findViewById(R.id.imageShare);
            linear_main = view.findViewById(R.id.linear_main);
            linearActions = view.findViewById(R.id.linearActions);
            textConfirm = view.findViewById(R.id.textConfirm);
            textRemove = view.findViewById(R.id.textRemove);

        }
    }
}
