/*
 * Robolectric tests of the profile tab of MainActivity, checked against the in-memory Firebase
 * classes, the preferences, and the dialogs and toasts the screen raises. Before each test,
 * openProfile signs up one account, overwrites its stored name and opens the tab, leaving uid and
 * main for the test to use. Tests then act through views, dialogs or a delivered activity result.
 * They read the outcome back through stored, the preferences or FirebaseAuth. FirebaseAuth here
 * keeps one instance per Application, so each test starts with no accounts.
 */
package com.lormerex.tbeh.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.User;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.idle;
import static com.lormerex.tbeh.Screens.read;
import static com.lormerex.tbeh.Screens.signUp;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static com.lormerex.tbeh.Screens.tap;
import static com.lormerex.tbeh.Screens.withType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Set by openProfile before every test: uid keys the signed-up user's record under User, and
     * main hosts the profile fragment.
     */
    private String uid;
    private MainActivity main;

    @Before
    public void openProfile() {
        // The later sign-in checks need this account to accept the password secret1, and the
        // profile and the saved record are expected to echo this e-mail.
        uid = signUp("ali@mail.example", "Ali");
        // The name is changed after sign-up so that seeing "Ali Saleh" on screen proves the
        // fragment read the record; the city asserted later is not set here.
        FirebaseDatabase.getInstance().getReference("User").child(uid).child("name").setValue("Ali Saleh");
        main = start(MainActivity.class, withType(MainActivity.class, "login"));
        main.findViewById(R.id.navigation_profile).performClick();
        // Lets the queued database callbacks reach the fragment before any test reads its fields.
        idle();
    }

    /**
     * Reads the record back from the database tree; it gives null once the record has been
     * removed.
     */
    private static User stored(String uid) {
        return read("User/" + uid).getValue(User.class);
    }

    /**
     * The views are looked up through the activity, so this finds whichever profile view is
     * attached at the time of the call.
     */
    private EditText field(int id) {
        return main.findViewById(id);
    }

    @Test
    public void showsTheStoredProfileAndCopiesItToThePreferences() {
        assertEquals("Ali Saleh", field(R.id.editName).getText().toString());
        assertEquals("Riyadh", field(R.id.editCity).getText().toString());
        assertEquals("ali@mail.example", ((TextView) main.findViewById(R.id.textEmail)).getText().toString());
        // Opening the profile also copies the stored name and the uid into the preferences.
        PreferenceHelper preferences = new PreferenceHelper(context());
        assertEquals("Ali Saleh", preferences.getUserName());
        assertEquals(uid, preferences.getUserId());
    }

    @Test
    public void saveNeedsNameAndCityThenWritesThem() {
        // With both fields empty, each gets the required error and nothing is written, so the
        // record still holds the name set in openProfile.
        field(R.id.editName).setText("");
        field(R.id.editCity).setText("");
        tap(main, string(R.string.save));
        assertEquals(string(R.string.required), field(R.id.editName).getError().toString());
        assertEquals(string(R.string.required), field(R.id.editCity).getError().toString());
        assertEquals("Ali Saleh", stored(uid).getName());

        // With valid input the save rewrites name and city, keeps the e-mail that is not editable
        // here, and refreshes the cached name in the preferences.
        field(R.id.editName).setText("Omar");
        field(R.id.editCity).setText("Jeddah");
        tap(main, string(R.string.save));
        User user = stored(uid);
        assertEquals("Omar", user.getName());
        assertEquals("Jeddah", user.getCity());
        assertEquals("ali@mail.example", user.getEmail());
        assertEquals("Omar", new PreferenceHelper(context()).getUserName());
    }

    @Test
    public void saveAfterASecondVisitUpdatesTheOpenProfileOnly() {
        // Leaving for the about tab and coming back replaces the profile fragment, so the save
        // below runs from the second instance.
        main.findViewById(R.id.navigation_about).performClick();
        main.findViewById(R.id.navigation_profile).performClick();
        idle();
        field(R.id.editName).setText("Omar");
        field(R.id.editCity).setText("Jeddah");
        tap(main, string(R.string.save));
        // The record gets the new name, and the visible fields still show what was typed rather
        // than reverting to the earlier stored values.
        assertEquals("Omar", stored(uid).getName());
        assertEquals("Omar", field(R.id.editName).getText().toString());
        assertEquals("Jeddah", field(R.id.editCity).getText().toString());
    }

    @Test
    public void aMissingRecordKeepsTheScreenAndAClosedScreenIsReleased() {
        // After the record is deleted, the screen must keep the last loaded name instead of
        // clearing it or failing on the missing value.
        FirebaseDatabase.getInstance().getReference("User").child(uid).removeValue();
        idle();
        assertEquals("Ali Saleh", field(R.id.editName).getText().toString());
        // A weak reference lets the test see whether the closed fragment can be collected, because
        // anything still holding it after navigation would keep it alive. System.gc only requests
        // a collection, so this check relies on the VM acting on that request.
        WeakReference<Object> closed = new WeakReference<>(main.getSupportFragmentManager().findFragmentById(R.id.frame_product));
        main.findViewById(R.id.navigation_about).performClick();
        idle();
        System.gc();
        assertNull(closed.get());
    }

    @Test
    public void passwordOfSixOrMoreCharactersReplacesTheOldOne() {
        main.findViewById(R.id.imageEditPass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.editPassword);
        // Five characters is one below the minimum: the field gets passLength and the dialog stays
        // open.
        password.setText("12345");
        dialog.findViewById(R.id.textSave).performClick();
        idle();
        assertEquals(string(R.string.passLength), password.getError().toString());
        assertTrue(dialog.isShowing());

        // Six characters pass. Afterwards the old password secret1 fails and the new one succeeds,
        // and FirebaseAuth here reports both results at once.
        password.setText("123456");
        dialog.findViewById(R.id.textSave).performClick();
        idle();
        assertEquals(string(R.string.pass_changed), ShadowToast.getTextOfLatestToast());
        FirebaseAuth.getInstance().signOut();
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ali@mail.example", "secret1").isSuccessful());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ali@mail.example", "123456").isSuccessful());
    }

    @Test
    public void pickedPhotoIsUploadedAndItsAddressSaved() throws Exception {
        main.findViewById(R.id.imageEditPhoto).performClick();
        // Picking a photo starts a GET_CONTENT request for a result, and the test answers it with
        // a small file written to the cache directory.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(context().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // The saved address must be a file URI under storage/Images, named with letters, digits,
        // underscores or hyphens plus .jpg. That file must hold the picked bytes, and the
        // unchanged name shows the upload left the rest of the record alone.
        String image = stored(uid).getImage();
        assertTrue(image, image.matches("file:.*/storage/Images/[-\\w]+\\.jpg"));
        assertEquals("picture", new String(Files.readAllBytes(new File(Uri.parse(image).getPath()).toPath()), StandardCharsets.UTF_8));
        assertEquals("Ali Saleh", stored(uid).getName());
    }

    @Test
    public void logoutAsksThenSignsOutAndReopensMain() {
        main.findViewById(R.id.imageLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.logout), ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // Answering no leaves the user logged in according to the preferences.
        tap(dialog.getWindow().getDecorView(), string(R.string.no));
        assertTrue(new PreferenceHelper(context()).isUserLogged());

        main.findViewById(R.id.imageLogout).performClick();
        // Answering yes signs out of auth and clears the logged-in flag. It also restarts
        // MainActivity with type logout inside the poemBundle extra and finishes the current
        // activity.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.yes));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(new PreferenceHelper(context()).isUserLogged());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", next.getBundleExtra("poemBundle").getString("type"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineSavePasswordAndLogoutOnlySayConnectionFailed() {
        // With no active network, each action must be refused with connection_failed. The toast is
        // reset between steps so that each assertion sees only that step's toast.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        field(R.id.editName).setText("Omar");
        tap(main, string(R.string.save));
        assertEquals(string(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        // The unchanged name confirms the offline save wrote nothing.
        assertEquals("Ali Saleh", stored(uid).getName());

        ShadowToast.reset();
        main.findViewById(R.id.imageEditPass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("123456");
        dialog.findViewById(R.id.textSave).performClick();
        idle();
        assertEquals(string(R.string.connection_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        main.findViewById(R.id.imageLogout).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.yes));
        assertEquals(string(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        // The user is still logged in and the old password still works, so neither the offline
        // logout nor the offline password change reached auth.
        assertTrue(new PreferenceHelper(context()).isUserLogged());
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ali@mail.example", "secret1").isSuccessful());
    }
}
