/*
 * Robolectric tests for the registration form: field checks, account creation through Firebase
 * Auth, the User record and preferences it saves, and the toasts for auth error codes. register
 * opens a fresh screen, fills the five fields in a fixed order, taps register and returns the next
 * started activity. That intent is null when the form stopped before navigating. The static screen
 * field keeps the latest form so error() can read its field errors afterwards.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Replaced by every register call, so it always refers to the form filled last.
     */
    private static Activity screen;

    /**
     * values must give at least five entries, in the order name, email, password, confirmation and
     * city; fewer throws ArrayIndexOutOfBoundsException.
     */
    static Intent register(String... values) {
        screen = start(RegisterActivity.class, new Intent(context(), RegisterActivity.class));
        int[] ids = {R.id.edit_name, R.id.edit_email, R.id.edit_password, R.id.edit_password2, R.id.edit_city};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
        screen.findViewById(R.id.text_register).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> stored(String path) {
        return (Map<String, Object>) read(path).getValue();
    }

    static String error(Activity activity, int field) {
        // String.valueOf turns a missing error into "null", so the assertion fails with a message
        // instead of a NullPointerException.
        return String.valueOf(((EditText) activity.findViewById(field)).getError());
    }

    @Test
    public void registerCreatesTheAccountAndOpensMain() {
        Intent next = register("Sara", "sara@mail.example", "secret1", "secret1", "Jeddah");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getBundleExtra("poemBundle").getString("type"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = stored("User/" + uid);
        // The double space in the expected text stands for the empty image, and the stored type is
        // "user".
        assertEquals(uid + " sara@mail.example Sara Jeddah  user", user.get("userId") + " " + user.get("email") + " "
                + user.get("name") + " " + user.get("city") + " " + user.get("image") + " " + user.get("type"));
        PreferenceHelper preferences = new PreferenceHelper(context());
        assertTrue(preferences.isUserLogged() && !preferences.isFirstTime());
        assertEquals(uid + " Sara sara@mail.example Jeddah", preferences.getUserId() + " "
                + preferences.getUserName() + " " + preferences.getUserEmail() + " " + preferences.getUserCity());

        // Registering the same email again after sign-out starts nothing and shows the
        // EMAIL_ALREADY_IN_USE toast.
        FirebaseAuth.getInstance().signOut();
        assertNull(register("Other", "sara@mail.example", "secret2", "secret2", "Riyadh"));
        assertEquals(string(R.string.EMAIL_ALREADY_IN_USE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fieldRulesStopTheForm() {
        assertNull(register("", "", "", "", ""));
        for (int id : new int[]{R.id.edit_name, R.id.edit_email, R.id.edit_password2, R.id.edit_city}) {
            // An empty password gets passLength rather than required, so the length rule covers
            // the empty case.
            assertEquals(string(R.string.required), error(screen, id));
        }
        assertEquals(string(R.string.passLength), error(screen, R.id.edit_password));

        // Mismatched passwords show a toast. A five-character password fails the length rule while
        // seven characters pass, and an email of spaces counts as empty; none of these creates an
        // account.
        assertNull(register("Sara", "sara@mail.example", "secret1", "secret2", "Jeddah"));
        assertEquals(string(R.string.pass_error), ShadowToast.getTextOfLatestToast());
        assertNull(register("Sara", "sara@mail.example", "abc12", "abc12", "Jeddah"));
        assertEquals(string(R.string.passLength), error(screen, R.id.edit_password));
        assertNull(register("Sara", "   ", "secret1", "secret1", "Jeddah"));
        assertEquals(string(R.string.required), error(screen, R.id.edit_email));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A malformed email passes the form checks and is rejected by Auth, shown as the
        // INVALID_EMAIL toast.
        assertNull(register("Sara", "not-an-email", "secret1", "secret1", "Jeddah"));
        assertEquals(string(R.string.INVALID_EMAIL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authErrorCodesBecomeTheirMessages() {
        for (String code : new String[]{"WRONG_PASSWORD", "USER_NOT_FOUND", "WEAK_PASSWORD", "EMAIL_ALREADY_IN_USE",
                "INVALID_EMAIL"}) {
            Helper.getFireBaseMessage(context(), "ERROR_" + code);
            // Each "ERROR_" code must show the string resource named after the code without its
            // prefix.
            int id = context().getResources().getIdentifier(code, "string", context().getPackageName());
            assertEquals(string(id), ShadowToast.getTextOfLatestToast());
        }
        int shown = ShadowToast.shownToastCount();
        // An unknown code shows no toast, so the toast count stays the same.
        Helper.getFireBaseMessage(context(), "ERROR_SOMETHING_ELSE");
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
