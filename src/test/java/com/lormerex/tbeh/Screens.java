package com.lormerex.tbeh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lormerex.tbeh.recyclerviewslideitem.SwipeAdapter;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lormerex.tbeh.firebaseVersion.model.User;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Shared steps for the screen tests: start screens, find and tap views by their words, make users. */
public final class Screens {

    private Screens() {
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** MainActivity (or any screen reading "poemBundle") with the given type. */
    public static Intent withType(Class<?> type, String screenType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", screenType);
        return new Intent(context(), type).putExtra("poemBundle", bundle);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first shown view whose text (or hint) is the given words, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || text.contentEquals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row (a RecyclerView's child) that shows the given words. */
    public static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list measured and laid out on a 1080x1920 screen, so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Swipes a row of a swipe list away in the direction, then lets the undo time pass. */
    public static void swipe(RecyclerView list, int position, int direction) {
        ((SwipeAdapter) laidOut(list).getAdapter()).onItemSwiped(list.findViewHolderForAdapterPosition(position), direction);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Detaches and attaches again the fragment in the container, so that its view is made anew. */
    public static void recreateView(FragmentActivity activity, int container) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(container);
        activity.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        idle();
    }

    public static void tap(View root, String text) {
        TextView view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The value at a "/"-separated database path, read once through the stand-in. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return found[0];
    }

    public static String string(int id) {
        return context().getString(id);
    }

    /** An account made through the auth stand-in, with its User record, signed in and logged in. */
    public static String signUp(String email, String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("User").child(uid)
                .setValue(new User(uid, email, name, "Riyadh", "", "user"));
        logIn(uid, email, name);
        idle();
        return uid;
    }

    /** Fills the preferences as a login does. */
    public static void logIn(String uid, String email, String name) {
        PreferenceHelper preferences = new PreferenceHelper(context());
        preferences.setUserLogged(true);
        preferences.setFirstTime(false);
        preferences.setUserId(uid);
        preferences.setUserEmail(email);
        preferences.setUserName(name);
        preferences.setUserCity("Riyadh");
    }
}
