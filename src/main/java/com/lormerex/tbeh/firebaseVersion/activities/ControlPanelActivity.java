/*
 * Shows the splash layout full screen with no further behaviour; it reads and wires nothing beyond
 * the image view and a PreferenceHelper.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.helper.PreferenceHelper;

public class ControlPanelActivity extends AppCompatActivity {
    private ImageView imageView;
    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the layout used by SplashActivity.
        setContentView(R.layout.activity_splash);
        this.preferenceHelper = new PreferenceHelper(this);
        this.imageView = findViewById(R.id.image);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
