/*
 * Searches users by e-mail so they can be added to the group passed in the intent extra "group".
 * onCreate copies that group's members into membersList and their ids into memberIds, and hands
 * memberIds and userList to UserAdapter. Each search detaches the previous ChildEventListener,
 * clears userList and attaches a new listener on an e-mail query, and onDestroy detaches the last
 * one. addMemberORUpdate rejects ids already in memberIds; otherwise it records the member locally
 * and has updateGroupMember append it to the group node under "Group".
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.adapter.UserAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.firebaseVersion.model.User;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.views.MyRecyclerView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {
    private ImageView imageBack;
    private ImageView imageSearch;
    private EditText editSearch;
    private MyRecyclerView  recyclerUsers;
    /**
     * Handed to UserAdapter; it is emptied and refilled by each search.
     */
    private final List<User> userList = new ArrayList<>();
    private final List<Members> membersList = new ArrayList<>();

    private RecyclerView.LayoutManager mLayoutManager;
    private UserAdapter userAdapter;
    /**
     * Key of this group's node under "Group", taken from the group in the intent.
     */
    private String groupId="";
    private  Group group;
    private DatabaseReference mReference;
    private DatabaseReference mGroupReference;
    private  List<String> memberIds;
    private Query searchQuery;
    private ChildEventListener searchListener;

    private ImageView emptyImage;
    private TextView emptyText;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the language and layout direction are
        // in place when the layout is inflated.
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        group= (Group) getIntent().getSerializableExtra("group");

        // requireNonNull makes the screen throw at start if the "group" extra is missing.
        groupId= Objects.requireNonNull(group).getId();
        membersList.addAll(group.getMembersList());

        memberIds=new ArrayList<>();
        // The id-to-status map is built only for the log line below.
        Map<String,String> userIds=new HashMap<>();

        // Example: members with ids "a" and "b" give memberIds ["a", "b"], in the group's order.
        for (int i=0; i< membersList.size(); i++){
            memberIds.add(membersList.get(i).getId());
            userIds.put(membersList.get(i).getId(), membersList.get(i).getStatus());
        }

        Log.e("userIds"," >> "+userIds.toString());


        Log.e("getMembersList  "," /// "+ membersList.size());

        mGroupReference = FirebaseDatabase.getInstance().getReference("Group");

        mReference = FirebaseDatabase.getInstance().getReference("User");
        // keepSynced keeps a local copy of the "User" node up to date, so e-mail queries can be
        // answered from it.
        mReference.keepSynced(true);

        imageBack= findViewById(R.id.imageBack);
        imageSearch=findViewById(R.id.imageSearch);
        editSearch = findViewById(R.id.editSearch);

        recyclerUsers=findViewById(R.id.recyclerUsers);

        emptyText=findViewById(R.id.emptyText);
        emptyText.setText(getString(R.string.empty_member_list));

        emptyImage=findViewById(R.id.emptyImage);
        emptyImage.setImageResource(R.drawable.undraw_search);

        recyclerUsers.setEmptyView(findViewById(R.id.emptyView));
        recyclerUsers.setEmptyImageView(emptyImage);


        imageBack.setOnClickListener(v -> onBackPressed());

        imageSearch.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            getUserSearch(editSearch.getText().toString());
        });

        initializeControllers();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // searchQuery is never null when searchListener is set, because getUserSearch assigns them
        // together.
        if (searchListener != null) searchQuery.removeEventListener(searchListener);
    }

    private void initializeControllers() {
        // The adapter gets the same memberIds list object, so ids added by addMemberORUpdate are
        // visible to it without handing the list over again.
        userAdapter=new UserAdapter(userList,this, memberIds);
        mLayoutManager=new LinearLayoutManager(this);
        recyclerUsers.setLayoutManager(mLayoutManager);
        recyclerUsers.setAdapter(userAdapter);
    }


    // looks users up by exact e-mail match
    private void getUserSearch(String user){
        // Stops the earlier query and clears its results, on screen too, before the new query;
        // matches then arrive one at a time through onChildAdded.
        if (searchListener != null) searchQuery.removeEventListener(searchListener);
        userList.clear();
        userAdapter.notifyDataSetChanged();
        searchQuery = mReference.orderByChild("email").equalTo(user);
        searchListener = searchQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                User userModel = dataSnapshot.getValue(User.class);
               // Only additions are handled; a matching user that changes or is deleted while the
               // query is live stays in the list as first received.
               userList.add(userModel);
               userAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * A duplicate id is rejected with a toast. Otherwise the member is added to both local lists
     * and to the stored group.
     */
    public void addMemberORUpdate(Members membersModel) {

        // Example: with memberIds ["a", "b"], adding "b" only shows the memberFound toast and
        // writes nothing.
        if (memberIds.contains(membersModel.getId())) {
            Toast.makeText(this, getString(R.string.memberFound), Toast.LENGTH_LONG).show();
        } else {
            membersList.add(membersModel);
            memberIds.add(membersModel.getId());
            // The group's list becomes membersList itself, so updateGroupMember finds the new
            // member as its last element.
            group.setMembersList(membersList);

            updateGroupMember(group);

        }
    }

    private void updateGroupMember(Group groupModel){
        // The new member, the last of groupModel's list, is added to the group as stored now, so
        // changes made since this screen opened stay; the success toast waits for the write.
        mGroupReference.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Group stored = dataSnapshot.getValue(Group.class);
                // If the group node no longer exists, the method returns without writing or
                // showing any message.
                if (stored == null) {
                    return;
                }
                stored.getMembersList().add(groupModel.getMembersList().get(groupModel.getMembersList().size() - 1));
                mGroupReference.child(groupId).setValue(stored)
                        .addOnSuccessListener(aVoid -> Toast.makeText(SearchActivity.this, getString(R.string.notification3), Toast.LENGTH_LONG).show())
                        .addOnFailureListener(e -> Toast.makeText(SearchActivity.this, getString(R.string.error_create_user), Toast.LENGTH_LONG).show());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Only an empty field is rejected; text made only of spaces passes and is searched as typed.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (TextUtils.isEmpty(editSearch.getText().toString())) {
            editSearch.setError(getString(R.string.required));
            valid = false;
        } else {
            editSearch.setError(null);
        }


        return valid;
    }
}
