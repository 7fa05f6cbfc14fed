/*
 * Shows the members of one group stored under the Firebase "Group" node, and offers public methods
 * to drop a member or change a member's status by list position. onCreateView builds the list and
 * opens a live query for groups whose "id" child equals groupId. Each callback refills
 * membersList, which the adapter shares, and keeps the latest Group in a field. The write methods
 * change membersList in place and then write the whole group back under the key groupId. The
 * search button passes the last loaded group on to SearchActivity, and the listener lives from
 * onCreateView until onDestroyView.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.SearchActivity;
import com.lormerex.tbeh.firebaseVersion.adapter.MemberAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.views.MyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MemberFragment extends Fragment {
    private MyRecyclerView recyclerMembers;
    private FloatingActionButton addProductFirebase;
    private DatabaseReference mReference;
    private TextView emptyText;

    /**
     * The adapter gets this same list object, so changes made here appear after a notify call.
     * Being final, the list survives view recreation, which is why getMembers clears it.
     */
    private final List<Members> membersList = new ArrayList<>();
    private MemberAdapter memberAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set by the add and change callbacks, and null until the first matching group arrives.
     * launchSearch and both write methods use whatever group was delivered last.
     */
    private Group group;
    /**
     * Replaced from the arguments in onCreate. getString returns null there if the key is absent.
     */
    private String groupId = "";
    private String groupAdmin = "";
    /**
     * Kept so that onDestroyView can hand back the listener this view registered.
     */
    private ChildEventListener memberListener;

    public MemberFragment() {
    }

    /**
     * Both values are kept in fields and in the arguments, so an instance recreated through the
     * empty constructor reads them back in onCreate.
     */
    public static MemberFragment newInstance(String groupId, String groupAdmin) {
        MemberFragment fragment = new MemberFragment();
        fragment.groupId = groupId;
        fragment.groupAdmin = groupAdmin;
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("groupAdmin", groupAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupAdmin = getArguments().getString("groupAdmin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_firebase, container, false);

        // keepSynced keeps the local cache of the whole "Group" node up to date, so the query can
        // be answered from cache while offline.
        mReference = FirebaseDatabase.getInstance().getReference("Group");
        mReference.keepSynced(true);

        recyclerMembers = view.findViewById(R.id.recycler_products);
        emptyText = view.findViewById(R.id.emptyText);
        // requireNonNull throws if the fragment is not attached to an activity.
        emptyText.setText(Objects.requireNonNull(getActivity()).getString(R.string.empty_member_list));
        recyclerMembers.setEmptyView(view.findViewById(R.id.emptyView));
        recyclerMembers.setEmptyImageView(view.findViewById(R.id.emptyImage));
        addProductFirebase = view.findViewById(R.id.addProductFirebase);
        // The layout's add button is used here as a search button.
        addProductFirebase.setImageResource(R.drawable.ic_search);

        // Must run after recyclerMembers is found, because it sets the adapter and starts the
        // query.
        initializeControllers();
        addProductFirebase.setOnClickListener(v -> {
            launchSearch();
        });
        return view;
    }

    private void launchSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // Until the listener has delivered a group, this extra carries null.
        intent.putExtra("group", group);
        startActivity(intent);
    }

    private void initializeControllers() {
        memberAdapter = new MemberAdapter(membersList, MemberFragment.this, groupAdmin);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerMembers.setLayoutManager(mLayoutManager);
        recyclerMembers.setAdapter(memberAdapter);

        getMembers();
    }

    private void getMembers() {
        // Matches groups whose "id" child equals groupId. Each match arrives once through
        // onChildAdded. The list is emptied first, since a recreated view adds the listener again.
        membersList.clear();
        memberListener = mReference.orderByChild("id").equalTo(groupId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Log.e("onChildAdded", " > " + dataSnapshot.toString());
                group = dataSnapshot.getValue(Group.class);
                // Appends, so every matching group adds its members.
                // requireNonNull throws if the snapshot cannot be read as a Group.
                membersList.addAll(Objects.requireNonNull(group).getMembersList());
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Log.e("onChildChanged", " > " + dataSnapshot.toString());
                membersList.clear();
                group = dataSnapshot.getValue(Group.class);
                membersList.addAll(Objects.requireNonNull(group).getMembersList());
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers a fresh listener each time the view is rebuilt, so the previous
        // one is handed back here.
        mReference.removeEventListener(memberListener);
    }

    /**
     * position must be a valid index into membersList, or remove throws. For example, members
     * [A,B,C] at position 1 become [A,C]; that list becomes the group's member list, the whole
     * group is written, and row 1 is removed from the view.
     */
    public void removeMemberFromGroup(int position) {
        membersList.remove(position);
        group.setMembersList(membersList);
        updateGroupMember(group, groupId);
        memberAdapter.notifyItemRemoved(position);
    }

    /**
     * The member object is changed in place, so set stores the same reference back. The whole
     * group is then written and every row is redrawn.
     */
    public void updateMemberFromGroup(int position) {
        Members member = membersList.get(position);
        member.setStatus("user");
        membersList.set(position, member);
        updateGroupMember(group, groupId);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * setValue replaces everything under Group/key with the serialized group. On success nothing
     * happens; on failure a long toast shows the error_create_user string.
     */
    private void updateGroupMember(Group group, String key) {
        mReference.child(key).setValue(group)
                .addOnSuccessListener(aVoid -> {
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(getActivity(),getString(R.string.error_create_user), Toast.LENGTH_LONG).show();
                });
    }
}
