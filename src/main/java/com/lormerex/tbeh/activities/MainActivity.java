/*
 * Hosts the signed-in home of the app: it sets the Arabic right-to-left setup, starts
 * FirebaseService, loads a banner ad and swaps fragments into frame_product in response to the
 * bottom navigation bar, the toolbar login icon and the back key. The launching intent decides the
 * first screen: a poemBundle whose type is "notification" opens RequestFragment, and anything else
 * opens the group list. The isHome flag, set by both navigation helpers, ties the login icon to
 * the back key: on home the icon shows and back exits, elsewhere the icon hides and back returns
 * home. Login state is read from PreferenceHelper each time it is needed, and the one path to
 * LoginActivity finishes this activity.
 */
package com.lormerex.tbeh.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.LoginActivity;
import com.lormerex.tbeh.firebaseVersion.fragments.GroupFragment;
import com.lormerex.tbeh.firebaseVersion.fragments.RequestFragment;
import com.lormerex.tbeh.fragments.AboutFragment;
import com.lormerex.tbeh.fragments.ContactFragment;
import com.lormerex.tbeh.fragments.ProfileFragment;
import com.lormerex.tbeh.helper.ConnectivityReceiver;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.notification.FirebaseService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    private String activityType;
    private BottomNavigationView bottomNavigationView;
    private GroupFragment groupFragment;
    private ImageView imageLogin;
    private AdView mAdView2;
    private PreferenceHelper preferenceHelper;
    private TextView textToolBar;
    /**
     * True while the group list is showing; onBackPressed finishes the activity only in that
     * state.
     */
    private Boolean isHome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout is inflated under the
        // Arabic locale.
        MyContextWrapper.changeLanguage(this, "ar");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyContextWrapper.forceRTLIfSupported(this);
        this.preferenceHelper = new PreferenceHelper(this);
        // Requested on every onCreate, so a recreated activity asks for the service again.
        Intent in1 = new Intent(this, FirebaseService.class);
        startService(in1);
        // Every launch must carry a poemBundle, and requireNonNull throws NullPointerException
        // when it is absent; SplashActivity and DeepActivity put type "splash" in it.
        Bundle extras = Objects.requireNonNull(getIntent().getBundleExtra("poemBundle"));
        this.activityType = extras.getString("type");
        // Ads initialization starts with an empty completion callback, and the banner request
        // below is made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView2.loadAd(adRequest);
        this.textToolBar = findViewById(R.id.textToolBar);
        this.imageLogin = findViewById(R.id.imageLogin);
        this.bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // The icon shows the login state read at creation; a click checks the state again in
        // onLoginImageClick.
        if (this.preferenceHelper.isUserLogged()) {
            this.imageLogin.setImageResource(R.drawable.ic_logout);
        } else {
            this.imageLogin.setImageResource(R.drawable.ic_login);
        }
        // A notification launch lands on RequestFragment with isHome false, so back goes to the
        // home list instead of exiting; the check ignores case, so "Notification" matches too.
        if (this.activityType.equalsIgnoreCase("notification")) {
            navigateToFragment(new RequestFragment(), false, getString(R.string.request));
        } else {
            navigateToHome(new GroupFragment(), true, getString(R.string.home));
        }
        this.imageLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginImageClick(view);
            }
        });
        this.bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return onBottomItemSelected(menuItem);
            }
        });
    }

    /**
     * Logged-in users get the logout confirmation, and others are sent to LoginActivity, which
     * finishes this screen.
     */
    private void onLoginImageClick(View view) {
        if (this.preferenceHelper.isUserLogged()) {
            ShowLogoutDialog();
        } else {
            launchLogin();
        }
    }

    /**
     * Profile and request need a login; without one the user is sent to LoginActivity. Returning
     * true for every id keeps the tapped item shown as selected, even when login is launched.
     */
    private boolean onBottomItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.navigation_about:
                navigateToFragment(new AboutFragment(), false, getString(R.string.about));
                break;
            case R.id.navigation_contact:
                navigateToFragment(new ContactFragment(), false, getString(R.string.contact));
                break;
            case R.id.navigation_home:
                navigateToHome(new GroupFragment(), true, getString(R.string.home));
                break;
            case R.id.navigation_profile:
                if (!this.preferenceHelper.isUserLogged()) {
                    launchLogin();
                    break;
                } else {
                    navigateToFragment(new ProfileFragment(), false, getString(R.string.profile));
                    break;
                }
            case R.id.navigation_request:
                if (!this.preferenceHelper.isUserLogged()) {
                    launchLogin();
                    break;
                } else {
                    navigateToFragment(new RequestFragment(), false, getString(R.string.request));
                    break;
                }
        }
        return true;
    }

    /**
     * Replaces the content of frame_product and records whether it is the home screen; on other
     * screens the login icon is made invisible rather than gone, so the toolbar keeps its space.
     */
    private void navigateToFragment(Fragment fragment, Boolean home, String title) {
        this.isHome = home;
        if (home.booleanValue()) {
            this.imageLogin.setVisibility(View.VISIBLE);
        } else {
            this.imageLogin.setVisibility(View.INVISIBLE);
        }
        try {
            // commitAllowingStateLoss lets the swap run even after the activity state has been
            // saved; the title changes only if the commit call did not throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_product, fragment).commitAllowingStateLoss();
            this.textToolBar.setText(title);
        } catch (Exception e) {
            Log.e("ccc", "Error! Can't replace fragment.", e);
        }
    }

    /**
     * Sets the home flag and icon the same way as navigateToFragment, but always shows a fresh
     * GroupFragment.newInstance("user"), kept in groupFragment.
     */
    private void navigateToHome(Fragment fragment, Boolean home, String title) {
        this.isHome = home;
        if (home.booleanValue()) {
            this.imageLogin.setVisibility(View.VISIBLE);
        } else {
            this.imageLogin.setVisibility(View.INVISIBLE);
        }
        try {
            this.groupFragment = GroupFragment.newInstance("user");
            // Here the title is set before the commit, so it changes even when the commit throws.
            this.textToolBar.setText(title);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_product, this.groupFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("ccc", "Error! Can't replace fragment.", e);
        }
    }

    /**
     * Finishing here drops this activity from the back stack, so back from login does not return
     * to it.
     */
    private void launchLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // From home, back closes the activity; from any other screen it shows the group list and
        // selects the home tab, so the bar and the content agree.
        if (this.isHome.booleanValue()) {
            finish();
            return;
        }
        // Back builds GroupFragment with its no-argument constructor, not with newInstance("user")
        // as navigateToHome does.
        navigateToFragment(new GroupFragment(), true, getString(R.string.home));
        this.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the alert_delete layout with its message replaced by the logout text; Yes signs out,
     * while No or the back key only dismisses it.
     */
    private void ShowLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(this, dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_delete);
        dialog.show();
        // The views are looked up on the dialog, whose content view was set above.
        TextView textViewYes = dialog.findViewById(R.id.yes);
        TextView textViewNo = dialog.findViewById(R.id.no);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        alertMessage.setText(getString(R.string.logout));
        textViewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoutConfirmed(dialog, view);
            }
        });
        textViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * The dialog is dismissed as soon as sign-out starts; the sign-out itself finishes
     * asynchronously.
     */
    private void onLogoutConfirmed(Dialog dialog, View v) {
        signOutUser();
        dialog.cancel();
    }

    /**
     * Sign-out is attempted only when connected; offline it shows a short toast and
     * stays logged in.
     */
    private void signOutUser() {
        // The OnCompleteListener runs whether signOut succeeded or failed, so the stored login is
        // cleared and login opens in both cases.
        if (ConnectivityReceiver.isConnected()) {
            AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.e("task", " > " + task.toString());
                    MainActivity.this.preferenceHelper.logOut();
                    MainActivity.this.launchLogin();
                }
            });
        } else {
            Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
