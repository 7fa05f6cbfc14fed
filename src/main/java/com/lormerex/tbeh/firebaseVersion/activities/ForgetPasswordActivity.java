/*
 * Sends a password reset email for the entered address through FirebaseAuth and returns to
 * LoginActivity when it succeeds. Send runs validation first, then a connectivity check, then
 * shows a progress dialog that onResetEmailComplete removes on both success and failure. Back and
 * the login text both open a new LoginActivity and finish this screen.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.helper.ConnectivityReceiver;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.ProgressDialogHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

public class ForgetPasswordActivity extends AppCompatActivity {
    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
    private EditText edit_email;
    private FirebaseAuth mAuth;
    private TextView textLogin;
    private TextView textSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        this.mAuth = FirebaseAuth.getInstance();
        this.textLogin = findViewById(R.id.textLogin);
        this.textSend = findViewById(R.id.textSend);
        this.edit_email = findViewById(R.id.edit_email);
        this.textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClick(view);
            }
        });
        this.textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick(view);
            }
        });
    }

    private void onLoginClick(View v) {
        onBackPressed();
    }

    private void onSendClick(View v) {
        if (!validateForm()) {
            return;
        }
        sendEmailForget();
    }

    @Override
    public void onBackPressed() {
        // Back starts LoginActivity instead of popping the stack, so login is shown whichever
        // screen opened this one.
        launchLoginActivity();
    }

    private void launchLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void sendEmailForget() {
        if (ConnectivityReceiver.isConnected()) {
            // The same trimmed text that validateForm checked is sent, so surrounding spaces never
            // reach FirebaseAuth.
            String email = this.edit_email.getText().toString().trim();
            ProgressDialogHelper.showSimpleProgressDialog(this, false);
            // The raw OnCompleteListener receives the task whether it succeeded or failed.
            this.mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    onResetEmailComplete(task);
                }
            });
        } else {
            Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success shows a toast and returns to login; failure logs the exception message and shows it
     * in an alert titled with the app name. The progress dialog is removed last in both cases.
     */
    private void onResetEmailComplete(Task task) {
        if (task.isSuccessful()) {
            Toast.makeText(this, getString(R.string.checkEmail), Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            Log.e(TAG, Objects.requireNonNull(Objects.requireNonNull(task.getException()).getMessage()));
            Helper.setAlertMessage(this, getString(R.string.app_name), "" + task.getException().getMessage());
        }
        ProgressDialogHelper.removeSimpleProgressDialog();
    }

    /**
     * Checks that the trimmed text, the email that is sent, is non-empty.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(this.edit_email.getText().toString().trim())) {
            this.edit_email.setError(getString(R.string.required));
            result = false;
        } else {
            // Clears an error left by an earlier empty attempt.
            this.edit_email.setError(null);
        }
        return result;
    }
}
