/*
 * Checks where SplashActivity goes after its delay, depending on the first-time preference. The
 * first test moves the clock in two steps, two seconds then one, to show that nothing starts
 * before three seconds. The second test then starts MainActivity with the very intent the splash
 * recorded, so the type extra is checked in use as well.
 */
package com.lormerex.tbeh.activities;

import android.content.Intent;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.LoginActivity;
import com.lormerex.tbeh.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.lormerex.tbeh.Screens.context;
import static com.lormerex.tbeh.Screens.find;
import static com.lormerex.tbeh.Screens.start;
import static com.lormerex.tbeh.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunOpensLoginAfterThreeSeconds() {
        SplashActivity splash = start(SplashActivity.class, new Intent(context(), SplashActivity.class));
        // At two seconds no activity has been started yet.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void laterRunOpensTheGroupList() {
        // Clearing the first-time flag sends the splash to MainActivity instead of login.
        new PreferenceHelper(context()).setFirstTime(false);
        SplashActivity splash = start(SplashActivity.class, new Intent(context(), SplashActivity.class));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getBundleExtra("poemBundle").getString("type"));

        MainActivity main = start(MainActivity.class, next);
        // With no groups stored, the home list shows its empty message.
        assertNotNull(find(main, string(R.string.empty_group_list)));
        assertEquals(string(R.string.home), ((android.widget.TextView) main.findViewById(R.id.textToolBar)).getText().toString());
    }
}
