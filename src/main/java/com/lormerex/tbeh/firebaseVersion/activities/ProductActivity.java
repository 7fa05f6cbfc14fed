/*
 * Shows one group's products in two tabs and lets its members manage the group. The Group arrives
 * serialized in the "group" intent extra, and its id, name, admin id and member list feed the
 * toolbar, the ProductGroupFragment tabs and the popup menu. Menu actions write to the Realtime
 * Database, where "Group/<id>" holds the group and "Product/<id>" its products. Deleting, leaving
 * or handing over the admin role removes or rewrites these nodes, then returns to MainActivity.
 * The admin hand-over dialog reads selectedPosition to pick the new admin.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.adapter.MemberAdminAdapter;
import com.lormerex.tbeh.firebaseVersion.fragments.ProductGroupFragment;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.views.NavigationTabStrip;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductActivity extends AppCompatActivity {

    private TextView textToolbar;
    private ImageView imageBack,imageMenu;
    private PreferenceHelper preferenceHelper;
    private String groupId,groupName,groupAdmin;
    /**
     * Holds -1 until a member is chosen, and is used as an index into membersList when the admin
     * leaves.
     */
    public int selectedPosition=-1;
    private EditText editGroupName;
    //Firebase
    private DatabaseReference mReference, mProductReference;
    private Group group;

    /**
     * Starts empty. onCreate replaces it with the group's list and updateUserDataInGroup with the
     * stored list. The remove methods edit it and set it back on group.
     */
    private List<Members> membersList;

    public ProductActivity() {
        this.membersList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        preferenceHelper = new PreferenceHelper(this);
        mReference = FirebaseDatabase.getInstance().getReference("Group");
        mProductReference =FirebaseDatabase.getInstance().getReference("Product");

        // requireNonNull makes a missing "group" extra fail here.
        group=(Group) getIntent().getSerializableExtra("group");
        groupId = Objects.requireNonNull(group).getId();
        groupName = group.getName();
        groupAdmin = group.getAdminId();
        membersList = group.getMembersList();

        imageBack = findViewById(R.id.imageBack);
        imageMenu= findViewById(R.id.imageMenu);
        textToolbar = findViewById(R.id.textToolbar);
        textToolbar.setText(groupName);

        // Opens on fragment type "0". Selecting tab index 1 also shows "0", and tab index 0 shows
        // "1".
        navigateToFragment("0");
        NavigationTabStrip navigationTab = findViewById(R.id.fragment_home_tab);

        navigationTab.setTitles(new String[]{getString(R.string.wanted),getString(R.string.exist)});

        navigationTab.setTabIndex(2,true);

        navigationTab.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {
                if(index==1) {
                    navigateToFragment("0");
                }
                if(index==0) {
                    navigateToFragment("1");
                }

            }

            @Override
            public void onEndTabSelected(String title, int index) {

            }
        });
        imageMenu.setOnClickListener(view -> showMenu( view));

        imageBack.setOnClickListener(view -> {
            onBackPressed();
        });
        // Runs on every create. It copies the current user's name, email and image from
        // preferences into this user's entry of the stored group, then saves the whole group.
        updateUserDataInGroup();
    }
    private void showMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_products, popup.getMenu());
        popup.show();
        // Items are shown by position. A logged-in admin sees all four, and a logged-in member
        // sees only item 1. When no one is logged in, the menu resource's defaults stay.
        if(groupAdmin.equalsIgnoreCase(preferenceHelper.getUserId())&&preferenceHelper.isUserLogged()){
            popup.getMenu().getItem(0).setVisible(true);
            popup.getMenu().getItem(1).setVisible(true);
            popup.getMenu().getItem(2).setVisible(true);
            popup.getMenu().getItem(3).setVisible(true);
        }else if(!groupAdmin.equalsIgnoreCase(preferenceHelper.getUserId())&&preferenceHelper.isUserLogged()){
            popup.getMenu().getItem(0).setVisible(false);
            popup.getMenu().getItem(1).setVisible(true);
            popup.getMenu().getItem(2).setVisible(false);
            popup.getMenu().getItem(3).setVisible(false);
        }

        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.navigation_members) {
                launchMembers();
                return true;
            } else if (item.getItemId() == R.id.navigation_logOut) {
                // A logged-in admin who leaves goes through the hand-over dialog; anyone else gets
                // the plain logout confirmation.
                if(groupAdmin.equalsIgnoreCase(preferenceHelper.getUserId())&&preferenceHelper.isUserLogged()) {
                    ShowLogoutAdminDialog();
                }else {
                    ShowConfirmDialog("logout");
                }
                return true;
            } else if (item.getItemId() == R.id.navigation_remove) {
                ShowConfirmDialog("delete");
                return true;
            } else if (item.getItemId() == R.id.navigation_update) {
                ShowUpdatingDialog();
                return true;
            }
            // Items that match none of these ids are still reported as handled.
            return true;
        });
    }

    /**
     * This activity is not finished here, unlike on the back path, so returning from
     * MemberActivity lands here.
     */
    private void launchMembers(){
        Intent intent = new Intent(this, MemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("groupId", groupId);
        bundle.putString("groupAdmin", groupAdmin);
        intent.putExtra("poemBundle", bundle);
        startActivity(intent);
    }

    private void navigateToFragment(String type){
        try {
            ProductGroupFragment productGroupFragment;
            if(type.equalsIgnoreCase("0")){
                productGroupFragment=ProductGroupFragment.newInstance("0",groupId);
            }else {
                productGroupFragment=ProductGroupFragment.newInstance("1",groupId);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_home_container, productGroupFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ccc", "Error! Can't replace fragment.", e);
        }
    }
    private void ShowConfirmDialog(String type){
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(this,dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_delete);

        dialog.show();

        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        ImageView image_exit = dialog.findViewById(R.id.image_exit);
        TextView alert_message = dialog.findViewById(R.id.alert_message);
        if(type.equalsIgnoreCase("delete")){
            alert_message.setText(getString(R.string.delete_group));
        }else if(type.equalsIgnoreCase("logout")){
            alert_message.setText(getString(R.string.logout_group));
        }


        // Delete removes both the group node and its products; any other type removes the current
        // user from the members. Either way the dialog closes and onBackPressed opens MainActivity
        // without waiting for the writes.
        yes.setOnClickListener(v -> {
            if(type.equalsIgnoreCase("delete")){
                removeGroup();//**remove group
                removeGroupProducts();//**remove product group
            }else {
                removeMemberFromGroup();//** remove current member
            }     dialog.cancel();
            onBackPressed();
        });

        no.setOnClickListener(v -> dialog.cancel());
        image_exit.setOnClickListener(v -> dialog.cancel());

    }
    private void ShowLogoutAdminDialog(){
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(this,dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_choose_admin);

        dialog.show();

        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);
        ImageView image_exit = dialog.findViewById(R.id.image_exit);
        TextView alert_message = dialog.findViewById(R.id.alert_message);

        // With exactly one member, confirming deletes the group and its products; with more, a new
        // admin must be picked first.
        if(group.getMembersList().size()==1){
            alert_message.setText(getString(R.string.logout_admin_group2));
        }else{
            alert_message.setText(getString(R.string.logout_admin_group));

        }
        RecyclerView recyclerMembers = dialog.findViewById(R.id.recyclerMembers);

        // The adapter gets a copy of the member list, this activity and the current admin id.
        ArrayList<Members> membersArrayList = new ArrayList<>(this.group.getMembersList());
        MemberAdminAdapter memberAdminAdapter;
        memberAdminAdapter = new MemberAdminAdapter(membersArrayList, this,groupAdmin);
        recyclerMembers.setLayoutManager(new LinearLayoutManager(this));
        recyclerMembers.setAdapter(memberAdminAdapter);
        memberAdminAdapter.notifyDataSetChanged();

        yes.setOnClickListener(v -> {
            if(group.getMembersList().size()==1){
                removeGroup();//**remove group
                removeGroupProducts();//**remove product group
            }else {
                // -1 counts as "no admin chosen". selectedPosition is public so it can be
                // set from outside this class.
                if(selectedPosition==-1){
                    Toast.makeText(this,getString(R.string.chooseAdmin),Toast.LENGTH_LONG).show();
                    return;
                }
                // The new admin's id is read before the current user is removed. Example: members
                // [admin, a, b] with position 2 stores b as admin and keeps [a, b].
                removeAdminFromGroup(membersList.get(selectedPosition).getId());//** remove admin
            }
            dialog.cancel();

            onBackPressed();
        });
        no.setOnClickListener(v -> dialog.cancel());
        image_exit.setOnClickListener(v -> dialog.cancel());

    }



    //Update Group
    private void removeGroup(){
        // removeValue deletes the node and all its children.
        mReference.child(groupId).removeValue();
    }
    private void removeGroupProducts(){
        mProductReference.child(groupId).removeValue();
    }

    /**
     * setValue replaces the whole group node with this object; a failure shows the
     * error_create_user toast.
     */
    private void updateGroupMember(Group groups,String groupId){
        mReference.child(groupId).setValue(groups)
                .addOnSuccessListener(aVoid -> {

                })
                .addOnFailureListener(e -> Toast.makeText(ProductActivity.this,getString(R.string.error_create_user),Toast.LENGTH_LONG).show());

    }

    private void removeMemberFromGroup(){
        // The current user must be in the list, because a -1 from getItempos makes remove(int)
        // throw IndexOutOfBoundsException.
        membersList.remove(getItempos(membersList,preferenceHelper.getUserId()));
        group.setMembersList(membersList);
        updateGroupMember(group,groupId);
    }
    private void removeAdminFromGroup(String adminId){
        membersList.remove(getItempos(membersList,preferenceHelper.getUserId()));
        group.setAdminId(adminId);
        group.setMembersList(membersList);
        updateGroupMember(group,groupId);
    }
    private void updateGroupName(String name){
        // Writes only the name child, then copies the name into the local fields and the toolbar,
        // so later full-group writes keep the new name.
        mReference.child(groupId).child("name").setValue(name);
        groupName = name;
        group.setName(name);
        textToolbar.setText(name);
    }
    private void updateUserDataInGroup(){
        // Starts from the stored group, not the intent's copy, so changes made since stay. When
        // the group is gone or the current user is not in it, nothing is written.
        mReference.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Group stored = dataSnapshot.getValue(Group.class);
                if (stored == null || getItempos(stored.getMembersList(), preferenceHelper.getUserId()) == -1) {
                    return;
                }
                group = stored;
                membersList = stored.getMembersList();
                // The member is changed in place; the set call puts the same object back at its
                // index.
                Members member=membersList.get(getItempos(membersList,preferenceHelper.getUserId()));
                member.setName(preferenceHelper.getUserName());
                member.setEmail(preferenceHelper.getUserEmail());
                member.setImage(preferenceHelper.getUserImage());
                membersList.set(getItempos(membersList,preferenceHelper.getUserId()),member);
                updateGroupMember(group,groupId);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    /// Update group name
    private void ShowUpdatingDialog(){
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(this,dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_add_group);
        // Resizes the window for the soft keyboard so the field stays in view.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageView image_exit= dialog.findViewById(R.id.image_exit);
        editGroupName=dialog.findViewById(R.id.editGroupName);
        TextView textAdd= dialog.findViewById(R.id.textAdd);
        TextView text_alert= dialog.findViewById(R.id.text_alert);
        text_alert.setText(getString(R.string.updateGroup));

        //Show keyboard
        editGroupName.setText(groupName);
        // The keyboard request runs once the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> Objects.requireNonNull(
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
                .showSoftInput(editGroupName, InputMethodManager.SHOW_IMPLICIT));
        dialog.show();



        textAdd.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            // The name is saved untrimmed. validateForm rejects only an empty string, so a name of
            // spaces alone passes.
            updateGroupName(editGroupName.getText().toString());
            Log.e("add", "add");
            dialog.cancel();
        });
        image_exit.setOnClickListener(v -> dialog.cancel());
    }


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
     * Linear scan that compares ids ignoring case and returns the first match's index, or -1.
     * Example: ids [A1, b2] with uid "B2" gives 1.
     */
    private int getItempos(List<Members> membersList,String uid){
        for (int i = 0; i < membersList.size(); i++) {
            Members members=membersList.get(i);
            if(members.getId().equalsIgnoreCase(uid)){
               return i;
            }
        }
        return -1;
    }
    @Override
    public void onBackPressed() {
        // Back always opens MainActivity with type "products" and finishes this activity, instead
        // of popping the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("type", "products");

        intent.putExtra("poemBundle", bundle);
        startActivity(intent);
        finish();
    }

}
