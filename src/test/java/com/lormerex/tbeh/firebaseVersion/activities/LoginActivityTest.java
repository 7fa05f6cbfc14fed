/*
 * Checks LoginActivity, ForgetPasswordActivity and the visitor path. Each screen is driven by
 * filling the email and password fields and tapping a button by its shown text. submit returns the
 * class of any activity that tap started, so null means the screen stayed. Most tests first make
 * an account with signUp, then clear the preferences and sign out of FirebaseAuth, so each login
 * starts signed out.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.lormerex.tbeh.Screens.*;
import static com.lormerex.tbeh.firebaseVersion.activities.RegisterActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Uses the same application context as the activities, so the assertions see the values the
     * screens store.
     */
    private final PreferenceHelper preferences = new PreferenceHelper(context());

    private static <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /**
     * Fills fields in order, email then password, and leaves any field it is not given unchanged.
     * The button is looked up by id, then tapped through its text, so only a shown button can be
     * pressed.
     */
    private static String submit(Activity screen, int button, String... fields) {
        int[] ids = {R.id.edit_email, R.id.edit_password};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        tap(screen, ((TextView) screen.findViewById(button)).getText().toString());
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static boolean alerted(Activity screen, String text) {
        // Searches only inside the view tagged alerter_banner under the content view.
        return find(screen.findViewById(android.R.id.content).findViewWithTag("alerter_banner"), text) != null;
    }

    private String signedOutAccount() {
        String uid = signUp("ali@mail.example", "Ali");
        preferences.logOut();
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    @Test
    public void loginCopiesTheProfileAndOpensMain() {
        String uid = signedOutAccount();
        LoginActivity login = open(LoginActivity.class);
        // The trailing space in the email must not stop the login. On success the uid, name, email
        // and city from the stored profile reach the preferences.
        assertEquals(MainActivity.class.getName(), submit(login, R.id.text_login, "ali@mail.example ", "secret1"));
        assertTrue(preferences.isUserLogged());
        assertEquals(uid + " Ali ali@mail.example Riyadh", preferences.getUserId() + " "
                + preferences.getUserName() + " " + preferences.getUserEmail() + " " + preferences.getUserCity());
    }

    @Test
    public void failedLoginShowsTheAlertAndStays() {
        signedOutAccount();
        LoginActivity login = open(LoginActivity.class);
        // A wrong password puts the auth error text in the banner, and an unknown email shows a
        // banner with the app name.
        assertNull(submit(login, R.id.text_login, "ali@mail.example", "wrong11"));
        assertTrue(alerted(login, "The password is invalid or the user does not have a password."));
        assertNull(submit(login, R.id.text_login, "nobody@mail.example", "secret1"));
        assertTrue(alerted(login, string(R.string.app_name)));
        assertFalse(preferences.isUserLogged() || login.isFinishing());

        // An empty email gives required and an empty password gives passLength. Five characters
        // are still too short, and an email of only spaces counts as empty.
        assertNull(submit(login, R.id.text_login, "", ""));
        assertEquals(string(R.string.required), error(login, R.id.edit_email));
        assertEquals(string(R.string.passLength), error(login, R.id.edit_password));
        assertNull(submit(login, R.id.text_login, "ali@mail.example", "abc12"));
        assertEquals(string(R.string.passLength), error(login, R.id.edit_password));
        assertNull(submit(login, R.id.text_login, "   ", "secret1"));
        assertEquals(string(R.string.required), error(login, R.id.edit_email));
    }

    @Test
    public void loginWithoutAProfileRecordOpensMain() {
        // Makes the account without a User record, so the login must succeed with no profile to
        // copy.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ali@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        assertEquals(MainActivity.class.getName(), submit(open(LoginActivity.class), R.id.text_login, "ali@mail.example", "secret1"));
        assertTrue(preferences.isUserLogged());
    }

    @Test
    public void visitorSignsInAnonymouslyAndCanRegisterLater() {
        // The visitor button needs no fields. It signs in anonymously, stores a User record under
        // the uid and saves the uid, but does not mark the user as logged in.
        assertEquals(MainActivity.class.getName(), submit(open(LoginActivity.class), R.id.text_visitor));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, stored("User/" + uid).get("userId"));
        assertEquals(uid, preferences.getUserId());
        assertFalse(preferences.isUserLogged());
        assertNull(find(open(LoginActivity.class), string(R.string.visitor)));

        // Registering later keeps the same anonymous uid and fills in its record.
        register("Sara", "sara@mail.example", "secret1", "secret1", "Jeddah");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("sara@mail.example", stored("User/" + uid).get("email"));
        assertTrue(preferences.isUserLogged());
    }

    @Test
    public void linksAndBackFollowTheFirstRunRule() {
        assertEquals(RegisterActivity.class.getName(), submit(open(LoginActivity.class), R.id.text_register));
        assertEquals(ForgetPasswordActivity.class.getName(), submit(open(LoginActivity.class), R.id.textForget));
        LoginActivity login = open(LoginActivity.class);
        // On a first run, back only finishes the screen. Once the first-time flag is cleared, the
        // back image appears and leads to MainActivity.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        preferences.setFirstTime(false);
        login = open(LoginActivity.class);
        assertTrue(login.findViewById(R.id.imageBack).isShown());
        login.findViewById(R.id.imageBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsOnlyForKnownEmails() {
        signedOutAccount();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // An empty or blank email counts as required. An unknown email shows the banner. Only a
        // known email shows the check-email toast, returns to login and finishes the screen.
        assertNull(submit(forget, R.id.textSend, ""));
        assertEquals(string(R.string.required), error(forget, R.id.edit_email));
        assertNull(submit(forget, R.id.textSend, "nobody@mail.example"));
        assertNull(submit(forget, R.id.textSend, "   "));
        assertEquals(string(R.string.required), error(forget, R.id.edit_email));
        assertTrue(alerted(forget, string(R.string.app_name)));
        assertEquals(LoginActivity.class.getName(), submit(forget, R.id.textSend, "ali@mail.example"));
        assertEquals(string(R.string.checkEmail), ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
    }
}
