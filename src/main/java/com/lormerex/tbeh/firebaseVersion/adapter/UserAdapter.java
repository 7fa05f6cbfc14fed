/*
 * Shows search results as user rows with name, email and avatar, and marks users who are already
 * members. Each row checks the user's id against memberIds: a member gets the existing icon, and
 * anyone else gets an add button. That button passes a new Members record to
 * SearchActivity.addMemberORUpdate. The adapter only reads memberIds, so each row reflects what
 * the list held when that row was bound.
 */
package com.lormerex.tbeh.firebaseVersion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.SearchActivity;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.firebaseVersion.model.User;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<User> userList;
    private final SearchActivity searchActivity;
    private final List<String> memberIds;

    public UserAdapter(List<User> list, SearchActivity context, List<String> memberIds) {
        userList = list;
        this.searchActivity = context;
        this.memberIds = memberIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new MainListItem(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MainListItem mainListTypeItem = (MainListItem) holder;
        final User m = userList.get(position);
        mainListTypeItem.textUserName.setText(m.getName());
        mainListTypeItem.textUserEmail.setText(m.getEmail());

        // Both branches set both visibilities because holders are recycled; a row reused from a
        // member must not keep the existing icon.
        if (memberIds.contains(m.getUserId())){
            mainListTypeItem.imageAdd.setVisibility(View.GONE);
            mainListTypeItem.imageExist.setVisibility(View.VISIBLE);
        }else {
            mainListTypeItem.imageAdd.setVisibility(View.VISIBLE);
            mainListTypeItem.imageExist.setVisibility(View.GONE);
        }

        // Glide loads the user's image scaled with fitCenter and shows the placeholder drawable
        // until the image is ready.
        Glide.with(searchActivity).load(m.getImage()).fitCenter().placeholder(R.drawable.placeholder).into(mainListTypeItem.imageMember);
        // The new member record is built from this user's id, name, email and image, with the
        // literal "bind" as its fourth value.
        mainListTypeItem.imageAdd.setOnClickListener(view -> searchActivity.addMemberORUpdate(new Members(m.getUserId(), m.getName(), m.getEmail(),
                "bind",m.getImage())));
    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Holds the row's views, found once when the layout is inflated.
     */
    static class MainListItem extends RecyclerView.ViewHolder {
        final TextView textUserName, textUserEmail;
        final ImageView imageMember, imageAdd, imageExist;

        MainListItem(View view) {
            super(view);

            textUserName = view.findViewById(R.id.textUserName);
            textUserEmail = view.findViewById(R.id.textUserEmail);
            imageMember = view.findViewById(R.id.imageMember);
            imageAdd = view.findViewById(R.id.imageAdd);
            imageExist = view.findViewById(R.id.imageExist);
        }
    }

}
