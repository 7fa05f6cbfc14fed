/*
 * Shows the splash image full screen for three seconds, then routes once: a user that
 * PreferenceHelper reports as first-time goes to LoginActivity, and any other user goes to
 * MainActivity with a poemBundle whose type is "splash". Either way the splash finishes, so back
 * never returns to it.
 */
package com.lormerex.tbeh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.firebaseVersion.activities.LoginActivity;
import com.lormerex.tbeh.helper.PreferenceHelper;

public class SplashActivity extends AppCompatActivity {
    private ImageView imageView;
    private PreferenceHelper preferenceHelper;
    /**
     * Created on the main thread as part of constructing the activity, so the delayed runnable
     * also runs on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.preferenceHelper = new PreferenceHelper(this);
        this.imageView = findViewById(R.id.image);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 3000L is the delay in milliseconds before routing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, 3000L);
    }

    private void openNextScreen() {
        if (this.preferenceHelper.isFirstTime()) {
            launchLogin();
        } else {
            launchHome();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // A splash screen left before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void launchLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void launchHome() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.clear();
        // Any type other than "notification" makes MainActivity open the group list.
        bundle.putString("type", "splash");
        intent.putExtra("poemBundle", bundle);
        startActivity(intent);
        finish();
    }
}
