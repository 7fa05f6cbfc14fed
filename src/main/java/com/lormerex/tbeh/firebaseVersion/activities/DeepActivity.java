/*
 * Handles a VIEW link to a group: the last path segment of the link is a group id under the
 * "Group" node, which is watched with a value listener. Each snapshot refreshes the group, its
 * member list and the shown name. The first snapshot for each link also records member ids and
 * statuses and sends an existing member onward, to ProductActivity for status "user" and to
 * MainActivity for any other status. A logged-in non-member can tap join, which appends a member
 * with status "request" and writes only that entry. The listener is removed when another link
 * arrives or the activity is destroyed.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.Group;
import com.lormerex.tbeh.firebaseVersion.model.Members;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DeepActivity extends AppCompatActivity {
    /**
     * Member ids from the first snapshot of the current link; this list is created only when a
     * VIEW intent with data is handled.
     */
    private List<String> codes;
    private DatabaseReference mGroupReference;
    private PreferenceHelper preferenceHelper;
    private TextView textGroupName;
    /**
     * Null until a snapshot arrives, and null again when the node holds no group.
     */
    private Group group = null;
    /**
     * Id of the watched group, used both to attach groupListener and to remove it.
     */
    private String groupId = "";
    TextView textJoin;
    private final List<Members> membersList = new ArrayList<>();
    /**
     * Maps each member id to its status; if an id repeats, the status of the later entry wins.
     */
    private final HashMap<String, String> userIds = new HashMap<>();
    /**
     * Makes the member id scan and the member redirect run only on the first snapshot of a link.
     */
    private Boolean firstTime = true;
    private ValueEventListener groupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and layout direction are set before super.onCreate so the inflated layout follows
        // them.
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep);
        this.preferenceHelper = new PreferenceHelper(this);
        this.mGroupReference = FirebaseDatabase.getInstance().getReference("Group");
        this.textGroupName = findViewById(R.id.textGroupName);
        this.textJoin = findViewById(R.id.textJoin);
        ImageView imageExit = findViewById(R.id.imageExit);
        this.textJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJoinClick(view);
            }
        });
        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitClick(view);
            }
        });
        handleIntent(getIntent());
    }

    /**
     * The checks run in order: login, then membership from codes, then group existence. Membership
     * uses the codes from the first snapshot, so members added after it are not counted.
     */
    private void onJoinClick(View v) {
        if (!this.preferenceHelper.isUserLogged()) {
            Toast.makeText(this, getString(R.string.loginAlert), Toast.LENGTH_LONG).show();
        } else if (this.codes.contains(this.preferenceHelper.getUserId())) {
            Toast.makeText(this, getString(R.string.memberFound), Toast.LENGTH_LONG).show();
        } else {
            Group group = this.group;
            if (group == null) {
                Toast.makeText(this, getString(R.string.groupNotExist), Toast.LENGTH_LONG).show();
                return;
            }
            // join request is added with status "request"
            this.membersList.add(new Members(this.preferenceHelper.getUserId(), this.preferenceHelper.getUserName(), this.preferenceHelper.getUserEmail(), "request", this.preferenceHelper.getUserImage()));
            // membersList mirrors the latest snapshot, so the group passed to updateGroupMember
            // has the new entry last.
            this.group.setMembersList(this.membersList);
            updateGroupMember(this.group);
            Toast.makeText(this, getString(R.string.notification4), Toast.LENGTH_LONG).show();
            // The screen closes right after the write starts; a failure toast can still appear
            // later from the write callback.
            onBackPressed();
        }
    }

    private void onExitClick(View v) {
        onBackPressed();
    }

    /**
     * Same hand-off as SplashActivity: type "splash" makes MainActivity open the group list.
     */
    private void launchHome() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("type", "splash");
        intent.putExtra("poemBundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Back closes the link screen without opening MainActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // groupId still names the node the listener was added to, because handleIntent removes the
        // old listener before it changes groupId.
        if (this.groupListener != null) this.mGroupReference.child(this.groupId).removeEventListener(this.groupListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if ("android.intent.action.VIEW".equals(action) && data != null) {
            // The group id is the last path segment, e.g. a link ending in "/group/abc123" gives
            // "abc123". A new link stops the listener of the previous group and starts afresh.
            if (this.groupListener != null) this.mGroupReference.child(this.groupId).removeEventListener(this.groupListener);
            // Reset so that the first snapshot of the new link scans members again and may
            // redirect.
            this.firstTime = true;
            this.groupId = data.getLastPathSegment();
            getGroupData();
            // codes is replaced after the listener is attached; the snapshot callback that fills
            // this new list comes later.
            this.codes = new ArrayList<>();
        }
    }

    private void updateGroupMember(Group group) {
        // Writes only the new last entry of the members list, which mirrors the latest snapshot,
        // so other changes to the group stay.
        int index = group.getMembersList().size() - 1;
        // For example, with three members at indexes 0 to 2, the appended request has index 3 and
        // is written to membersList/3 of this group. Success needs no action, and a failure shows
        // an error toast.
        this.mGroupReference.child(this.groupId).child("membersList").child(String.valueOf(index)).setValue(group.getMembersList().get(index)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(DeepActivity.this, getString(R.string.error_create_user), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getGroupData() {
        // A value listener keeps firing on every change to the group node until onDestroy or a new
        // link removes it.
        this.groupListener = this.mGroupReference.child(this.groupId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("dataSnapshot", " >>" + dataSnapshot);
                // getValue maps the snapshot onto Group and gives null when the node has no data.
                DeepActivity.this.group = dataSnapshot.getValue(Group.class);
                if (DeepActivity.this.group != null) {
                    // membersList holds the latest snapshot's members only.
                    DeepActivity.this.membersList.clear();
                    DeepActivity.this.membersList.addAll(DeepActivity.this.group.getMembersList());
                    DeepActivity.this.textGroupName.setText(DeepActivity.this.group.getName());
                    // Later snapshots of the same link only refresh the list and the name.
                    if (DeepActivity.this.firstTime.booleanValue()) {
                        DeepActivity.this.firstTime = false;
                        for (int i = 0; i < DeepActivity.this.membersList.size(); i++) {
                            DeepActivity.this.codes.add(DeepActivity.this.membersList.get(i).getId());
                            DeepActivity.this.userIds.put(DeepActivity.this.membersList.get(i).getId(), DeepActivity.this.membersList.get(i).getStatus());
                        }
                        // existing members go straight to the group or home screen
                        if (DeepActivity.this.codes.contains(DeepActivity.this.preferenceHelper.getUserId())) {
                            // requireNonNull throws if the member's stored status is null. For
                            // example, status "user" opens ProductActivity with the group, while
                            // "request" or any other status goes to MainActivity.
                            if (Objects.requireNonNull(DeepActivity.this.userIds.get(DeepActivity.this.preferenceHelper.getUserId())).equalsIgnoreCase("user")) {
                                Intent intent = new Intent(DeepActivity.this, ProductActivity.class);
                                // Group is passed as an intent extra, so it has to be Serializable
                                // or Parcelable.
                                intent.putExtra("group", DeepActivity.this.group);
                                DeepActivity.this.startActivity(intent);
                                DeepActivity.this.finish();
                                Log.e("here  ", "$$$$$$$");
                            } else {
                                Log.e("noHere  ", "----");
                                DeepActivity.this.launchHome();
                            }
                        }
                    }
                    Log.e("codez", ">> " + DeepActivity.this.codes);
                    return;
                }
                // There is no group at this id, so the not-exist text is shown and join is hidden,
                // and no request can be written.
                DeepActivity.this.textGroupName.setText(DeepActivity.this.getString(R.string.groupNotExist));
                DeepActivity.this.textJoin.setVisibility(TextView.GONE);
            }

            // Errors are ignored, and the screen keeps whatever the last snapshot showed.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
