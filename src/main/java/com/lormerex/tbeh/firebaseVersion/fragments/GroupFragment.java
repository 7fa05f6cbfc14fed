/*
 * Lists the groups from the Realtime Database "Group" node in which the current user is a member
 * with a status equal to this fragment's type, and lets the user create groups. onCreateView wires
 * the views and calls getGroups, which listens to the whole node and adds each matching group to
 * groupList, and onDestroyView removes that listener. The add button, shown only for type "user",
 * opens a dialog that leads to addGroupORUpdate and createGroup, writing a new group with the
 * creator as its only member. The public member methods change one entry in a group's member list
 * and write the whole group back.
 */
package com.lormerex.tbeh.firebaseVersion.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.adapter.GroupAdapter;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.views.MyRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GroupFragment extends Fragment {

    private final List<Group> groupList = new ArrayList<>();
    /**
     * Reused for each creation: cleared and then filled with the creator's entry before being
     * passed to the new Group.
     */
    private final List<Members> membersList = new ArrayList<>();
    /**
     * Stays "user" when the fragment is created without an arguments bundle.
     */
    private String type = "user";
    private DatabaseReference mReference;
    private PreferenceHelper preferenceHelper;
    private EditText editGroupName;
    private FloatingActionButton addProductFirebase;
    private MyRecyclerView recyclerGroups;
    private GroupAdapter groupAdapter;
    private ChildEventListener groupListener;

    public GroupFragment() {
    }

    public static GroupFragment newInstance(String type) {
        GroupFragment fragment = new GroupFragment();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_recycler, viewGroup, false);
        preferenceHelper = new PreferenceHelper(getActivity());
        mReference = FirebaseDatabase.getInstance().getReference("Group");
        mReference.keepSynced(true);

        addProductFirebase = rootView.findViewById(R.id.addProductFirebase);
        recyclerGroups = rootView.findViewById(R.id.recycler_products);
        TextView emptyText = rootView.findViewById(R.id.emptyText);
        // Throws if the fragment is not attached to an activity when the view is built.
        emptyText.setText(Objects.requireNonNull(getActivity()).getString(R.string.empty_group_list));
        recyclerGroups.setEmptyView(rootView.findViewById(R.id.emptyView));
        recyclerGroups.setEmptyImageView(rootView.findViewById(R.id.emptyImage));

        // An empty id selects the create path in the dialog's confirm handler.
        addProductFirebase.setOnClickListener(view -> ShowAddingDialog(""));
        initializeControllers();
        // Only the "user" list offers the add button; other types only show existing groups.
        if (type.equalsIgnoreCase("user")) {
            addProductFirebase.setVisibility(View.VISIBLE);
        } else {
            addProductFirebase.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void initializeControllers() {
        // The adapter gets the shared list, this fragment, the type and the user id.
        groupAdapter = new GroupAdapter(groupList, getActivity(), this, type, preferenceHelper.getUserId());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerGroups.setLayoutManager(mLayoutManager);
        recyclerGroups.setAdapter(groupAdapter);
        getGroups();
    }

    private void getGroups() {
        // Subscribes to every group under "Group" and filters on the client. A group is shown only
        // when one of its members has this user's id and a status equal to type. The list is
        // emptied first, since a recreated view adds the listener again.
        groupList.clear();
        groupListener = mReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.e("dataSnapshot", ">>>" + dataSnapshot);
                Group group = dataSnapshot.getValue(Group.class);
                // This local list shadows the membersList field and holds the members of the group
                // just read.
                List<Members> membersList = group.getMembersList();
                Log.e("membersList", ">>>" + membersList.size());
                if (membersList.size() > 0) {
                    for (int i = 0; i < membersList.size(); i++) {
                        // A group is added when a member has this user's id and a status equal to
                        // type, both compared ignoring case. Example: with type "user", a member
                        // with the current id and status "user" adds the group; the same id with
                        // another status does not.
                        if (membersList.get(i).getStatus().equalsIgnoreCase(type) && membersList.get(i).getId().equalsIgnoreCase(preferenceHelper.getUserId())) {
                            groupList.add(group);
                            groupAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from the same reference it was added to, so a recreated view does
        // not leave two listeners filling groupList.
        mReference.removeEventListener(groupListener);
    }

    private void ShowAddingDialog(String id) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_add_group);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageView cancel = dialog.findViewById(R.id.image_exit);
        editGroupName = dialog.findViewById(R.id.editGroupName);
        TextView textAdd = dialog.findViewById(R.id.textAdd);

        // Once the dialog is on screen, asks the input method to show the keyboard for the group
        // name field.
        dialog.setOnShowListener(dialog1 -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(inputMethodManager).showSoftInput(editGroupName, InputMethodManager.SHOW_IMPLICIT);
        });
        dialog.show();

        textAdd.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            // Only an empty id creates a group; any other id just closes the dialog.
            if (id.equalsIgnoreCase("")) {
                addGroupORUpdate(editGroupName.getText().toString());
                Log.e("add", "add");
            }
            dialog.cancel();
        });
        cancel.setOnClickListener(v -> dialog.cancel());
    }

    private void addGroupORUpdate(String groupName) {
        // Once this single read of groups with the same name completes, a new group is written;
        // the contents of the result are not read.
        mReference.orderByChild("name").equalTo(groupName).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // push() makes a new unique key locally, which is both the node name and
                        // the group id.
                        String groupId = mReference.push().getKey();
                        membersList.clear();
                        // The creator joins with status "user", so the new group shows in this
                        // user's "user" list through getGroups.
                        membersList.add(new Members(preferenceHelper.getUserId(), preferenceHelper.getUserName(), preferenceHelper.getUserEmail(), "user", preferenceHelper.getUserImage()));
                        Group group = new Group(groupId, preferenceHelper.getUserId(), groupName, membersList);
                        createGroup(group, groupId);
                        // Clears the shared name field after the write has been started.
                        editGroupName.setText("");

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * setValue replaces the whole node at groupId; only a failure is reported, by a toast.
     */
    private void createGroup(Group group, String groupId) {
        mReference.child(groupId).setValue(group).addOnSuccessListener(aVoid -> {
        }).addOnFailureListener(e -> Toast.makeText(getActivity(), getString(R.string.error_create_user), Toast.LENGTH_LONG).show());
    }

    /**
     * Sets the member at memberIndex to status "user" and writes the group, so it then matches
     * that member's "user" list in getGroups.
     */
    public void updateMemberFromGroup(Group group, String groupId, int memberIndex) {
        Members members = group.getMembersList().get(memberIndex);
        members.setStatus("user");
        group.getMembersList().set(memberIndex, members);
        updateGroupMember(group, groupId);
    }

    /**
     * Copies this user's stored name, image and email into the entry at memberIndex, so the caller
     * must pass the index of this user's own entry.
     */
    public void updateMyDataInGroup(Group group, String groupId, int memberIndex) {
        Members members = group.getMembersList().get(memberIndex);
        members.setName(preferenceHelper.getUserName());
        members.setImage(preferenceHelper.getUserImage());
        members.setEmail(preferenceHelper.getUserEmail());
        group.getMembersList().set(memberIndex, members);
        updateGroupMember(group, groupId);
    }

    /**
     * setValue overwrites the whole group, so the in-memory group must already hold every member
     * that should remain.
     */
    private void updateGroupMember(Group group, String groupId) {
        mReference.child(groupId).setValue(group).addOnSuccessListener(aVoid -> {
        }).addOnFailureListener(e -> Toast.makeText(getActivity(), getString(R.string.error_create_user), Toast.LENGTH_LONG).show());
    }

    /**
     * Removing by index shifts later members down one place before the whole group is written
     * back.
     */
    public void removeMemberFromGroup(Group group, String groupId, int memberIndex) {
        Log.e("", "");
        group.getMembersList().remove(memberIndex);
        group.setMembersList(group.getMembersList());
        updateGroupMember(group, groupId);
    }

    /**
     * Sets or clears the error on the name field so a message shows only while it is empty.
     */
    private boolean validateForm() {
        boolean valid = true;
        String name = editGroupName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editGroupName.setError(getString(R.string.required));
            valid = false;
        } else {
            editGroupName.setError(null);
        }
        return valid;
    }

    /**
     * Linear search comparing ids without regard to case; returns -1 when no group has that id.
     */
    private int getItempos(List<Group> groupList, String groupId) {
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getId().equalsIgnoreCase(groupId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the hosting activity; throws if the fragment is not attached.
     */
    public void finish() {
        Objects.requireNonNull(getActivity()).finish();
    }
}
