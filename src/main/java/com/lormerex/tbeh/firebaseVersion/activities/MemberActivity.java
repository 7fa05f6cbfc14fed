/*
 * Hosts a MemberFragment for one group, reusing the tabs layout with the tab strip and menu icon
 * hidden and the toolbar titled with the members string. The group id and admin id come from the
 * "poemBundle" extra that ProductActivity.launchMembers fills. Back, by button or arrow, only
 * finishes this activity.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.fragments.MemberFragment;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.views.NavigationTabStrip;

import java.util.Objects;

public class MemberActivity extends AppCompatActivity {

    private NavigationTabStrip fragment_home_tab;
    private TextView textToolbar;
    private ImageView imageBack,imageMenu;
    private MemberFragment memberFragment;
    private PreferenceHelper preferenceHelper;
    private String groupId,groupAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        preferenceHelper = new PreferenceHelper(this);

        // read the group arguments
        Bundle bundle = getIntent().getBundleExtra("poemBundle");
        // requireNonNull throws when the intent has no poemBundle; a missing key only gives a null
        // id.
        groupId = Objects.requireNonNull(bundle).getString("groupId");
        groupAdmin = bundle.getString("groupAdmin");

        imageBack = findViewById(R.id.imageBack);
        imageMenu= findViewById(R.id.imageMenu);
        textToolbar = findViewById(R.id.textToolbar);
        textToolbar.setText(getString(R.string.members));

        // The fragment is built from groupId and groupAdmin, so they must be read before this
        // call.
        navigateToFragment("user");
        fragment_home_tab = findViewById(R.id.fragment_home_tab);
        fragment_home_tab.setVisibility(View.GONE);
        imageMenu.setVisibility(View.GONE);

        imageBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void navigateToFragment(String type){
        try {
            // Both branches build the same fragment, so the type argument does not change the
            // result.
            if(type.equalsIgnoreCase("user")){
                memberFragment=MemberFragment.newInstance(groupId,groupAdmin);

            }else {
                memberFragment=MemberFragment.newInstance(groupId,groupAdmin);

            }

            // commitAllowingStateLoss lets the replace go through even after the state has been
            // saved; any exception is only logged.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_home_container, memberFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ccc", "Error! Can't replace fragment.", e);
        }
    }

}
