/*
 * Checks MainActivity's bottom navigation, toolbar title, login icon, logout dialog and its about
 * and contact screens, opening the activity each time with a different type extra through the
 * Screens helpers. All the private helpers read the field main, so each call to open changes which
 * activity the later checks look at. Calling signUp before open decides whether the screen sees a
 * logged-in user. That changes the icon and whether the profile and request tabs can be reached.
 */
package com.lormerex.tbeh.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.LoginActivity;
import com.lormerex.tbeh.firebaseVersion.fragments.GroupFragment;
import com.lormerex.tbeh.firebaseVersion.fragments.RequestFragment;
import com.lormerex.tbeh.fragments.AboutFragment;
import com.lormerex.tbeh.fragments.ContactFragment;
import com.lormerex.tbeh.fragments.ProfileFragment;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.notification.FirebaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by open and read by every other helper, so those helpers work only after open has been
     * called at least once.
     */
    private MainActivity main;

    private MainActivity open(String type) {
        main = start(MainActivity.class, withType(MainActivity.class, type));
        return main;
    }

    private BottomNavigationView navigation() {
        return main.findViewById(R.id.bottomNavigationView);
    }

    private void select(int item) {
        navigation().setSelectedItemId(item);
        idle();
    }

    /**
     * Checks three things at once: the fragment class in frame_product, the toolbar text against
     * the string resource, and whether the login icon is visible.
     */
    private void shows(Class<? extends Fragment> screen, int title, boolean loginIcon) {
        assertEquals(screen, main.getSupportFragmentManager().findFragmentById(R.id.frame_product).getClass());
        assertEquals(string(title), ((TextView) main.findViewById(R.id.textToolBar)).getText().toString());
        assertEquals(loginIcon, main.findViewById(R.id.imageLogin).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the resource id that the icon's drawable was created from, so a test can tell the
     * login drawable from the logout one.
     */
    private int icon() {
        return shadowOf(((ImageView) main.findViewById(R.id.imageLogin)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next intent from the shadow's queue of started activities. Each call uses one up,
     * and null means nothing was started since the last call.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks the icon to open the confirm dialog, then clicks the given yes or no view in the
     * newest dialog.
     */
    private void logoutAnswer(int answer) {
        main.findViewById(R.id.imageLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        idle();
    }

    @Test
    public void opensTheGroupListOrTheRequestScreen() {
        // With no user, the login type opens on the group list with the login drawable and also
        // starts FirebaseService.
        open("login");
        shows(GroupFragment.class, R.string.home, true);
        assertEquals(R.drawable.ic_login, icon());
        assertEquals(FirebaseService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        // After sign up, the notification type opens on the request fragment instead, with the
        // login icon hidden and the logout drawable.
        signUp("ali@mail.example", "Ali");
        open("notification");
        shows(RequestFragment.class, R.string.request, false);
        assertEquals(R.drawable.ic_logout, icon());
    }

    @Test
    public void navigationGatesProfileAndRequestsAndBackReturnsHome() {
        open("splash");
        select(R.id.navigation_about);
        shows(AboutFragment.class, R.string.about, false);
        select(R.id.navigation_contact);
        shows(ContactFragment.class, R.string.contact, false);
        // Back from a tab other than home returns to home and reselects it. Only a second back,
        // from home, finishes the activity.
        main.onBackPressed();
        idle();
        shows(GroupFragment.class, R.string.home, true);
        assertEquals(R.id.navigation_home, navigation().getSelectedItemId());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Without a login, both the profile tab and the request tab send the user to LoginActivity
        // and finish main. Each round therefore opens a fresh activity.
        for (int item : new int[]{R.id.navigation_profile, R.id.navigation_request}) {
            open("splash");
            select(item);
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }

        signUp("ali@mail.example", "Ali");
        open("splash");
        select(R.id.navigation_profile);
        shows(ProfileFragment.class, R.string.profile, false);
        select(R.id.navigation_home);
        shows(GroupFragment.class, R.string.home, true);
        select(R.id.navigation_request);
        shows(RequestFragment.class, R.string.request, false);
        main.onBackPressed();
        idle();
        shows(GroupFragment.class, R.string.home, true);
        // For a logged-in user, tab changes and back stay inside main, so no activity was started.
        assertNull(started());
    }

    @Test
    public void loginIconLogsOutAfterConfirming() {
        // With nobody logged in, the icon goes straight to login with no dialog.
        open("splash").findViewById(R.id.imageLogin).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        signUp("ali@mail.example", "Ali");
        PreferenceHelper preferences = new PreferenceHelper(context());
        open("splash").findViewById(R.id.imageLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.logout), ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(started());

        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, yes only shows the connection toast and the user stays logged
        // in. The saved network info is put back before the next answer.
        shadowOf(network).setActiveNetworkInfo(null);
        logoutAnswer(R.id.yes);
        assertEquals(string(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.isUserLogged());
        assertNull(started());

        shadowOf(network).setActiveNetworkInfo(online);
        logoutAnswer(R.id.yes);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(preferences.isUserLogged());
        // Joining the three values checks in one assertion that all of them are empty.
        assertEquals("", preferences.getUserId() + preferences.getUserName() + preferences.getUserEmail());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aboutLinksOpenTheirAddresses() {
        open("splash");
        select(R.id.navigation_about);
        int[] links = {R.id.play_google, R.id.apple_store, R.id.web_link};
        String[] addresses = {"https://play.google.com/store/apps/developer?id=Example+Developer",
                "https://itunes.apple.com/sa/developer/example-developer/id0000000000?mt=8", "https://www.developer.example/"};
        // Each link must start an ACTION_VIEW intent for the address at the same index. Action and
        // data are compared as one joined string.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW + " " + addresses[i], view.getAction() + " " + view.getDataString());
        }
    }

    @Test
    public void contactSendsAMailThroughAChooserAndClearsTheForm() {
        open("splash");
        select(R.id.navigation_contact);
        int[] fields = {R.id.edit_name, R.id.edit_email, R.id.edit_message};
        // Each field gets text that ends in its own id, so the expected mail body can be rebuilt
        // below.
        for (int field : fields) {
            ((EditText) main.findViewById(field)).setText("Ali " + field);
        }
        main.findViewById(R.id.text_send).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto contact@developer.example " + string(R.string.app_name),
                mail.getAction() + " " + mail.getScheme() + " " + mail.getData().getSchemeSpecificPart() + " "
                        + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds only the name and message lines. The email field's text does not appear
        // in it.
        assertEquals(string(R.string.name) + " : Ali " + R.id.edit_name + "\n" + string(R.string.message)
                + " : Ali " + R.id.edit_message, mail.getStringExtra(Intent.EXTRA_TEXT));
        // After the mail is sent, all three fields are empty again.
        for (int field : fields) {
            assertEquals("", ((EditText) main.findViewById(field)).getText().toString());
        }
    }
}
