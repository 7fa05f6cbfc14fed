/*
 * Checks that ControlPanelActivity shows its image in a full-screen window and, unlike the splash,
 * never moves on to another screen.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.view.WindowManager;

import com.lormerex.tbeh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.lormerex.tbeh.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelActivityTest {

    @Test
    public void showsTheSplashFullScreenAndStays() {
        ControlPanelActivity panel = start(ControlPanelActivity.class, new Intent(context(), ControlPanelActivity.class));
        assertTrue(panel.findViewById(R.id.image).isShown());
        // Tests only the FLAG_FULLSCREEN bit of the window flags.
        assertTrue((panel.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Ten seconds, well past the splash delay, still start nothing and leave the activity
        // running.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertFalse(panel.isFinishing());
    }
}
