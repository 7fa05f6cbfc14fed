/*
 * Signs a user in through Firebase Auth, either by email and password or anonymously as a visitor,
 * then records the result in PreferenceHelper and opens MainActivity. onCreate forces Arabic and
 * right-to-left layout before the layout is built, wires the buttons, and shows the back arrow
 * only once the first-time flag has been cleared. A successful email login stores the logged-in
 * state, clears the first-time flag, saves the uid and starts a listener that copies the
 * "User/<uid>" record into preferences. An anonymous sign-in instead writes a new User record
 * under its uid. Both paths show a progress dialog that their completion callback removes.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.User;
import com.lormerex.tbeh.helper.ConnectivityReceiver;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.MyContextWrapper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.helper.ProgressDialogHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
    private final static String TAG = RegisterActivity.class.getSimpleName();

    private ImageView imageBack;
    private TextView text_login, text_visitor, textForget, text_register;
    private EditText edit_email, editPassword;
    //Firebase
    private FirebaseAuth mAuth;
    /**
     * Points at the "User" node; createUser and updateUser write children keyed by uid under it.
     */
    private DatabaseReference userRef;
    private PreferenceHelper preferenceHelper;
    /**
     * Set in onStart from whether Firebase already has a current user; it only decides whether the
     * visitor button is shown.
     */
    private Boolean isUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and RTL are applied before super.onCreate and setContentView, so they are in
        // place when the layout is inflated.
        MyContextWrapper.changeLanguage(this, "ar");
        MyContextWrapper.forceRTLIfSupported(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        userRef=FirebaseDatabase.getInstance().getReference("User");
        preferenceHelper = new PreferenceHelper(this);

        text_login = findViewById(R.id.text_login);
        text_visitor = findViewById(R.id.text_visitor);
        textForget = findViewById(R.id.textForget);
        text_register = findViewById(R.id.text_register);
        edit_email = findViewById(R.id.edit_email);
        editPassword = findViewById(R.id.edit_password);
        imageBack = findViewById(R.id.imageBack);
        // Aligns the password text to the end edge and centers it vertically.
        editPassword.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // The back arrow appears only after a sign-in has cleared the first-time flag, matching
        // onBackPressed, which on a first launch just finishes.
        if(!preferenceHelper.isFirstTime()){
            imageBack.setVisibility(View.VISIBLE);
        }

        imageBack.setOnClickListener(view -> {
            onBackPressed();
        });
        // action Button Login
        text_login.setOnClickListener(view -> {
            // Login is attempted only when validateForm passes, and no connectivity check is made
            // here, unlike the register and visitor actions.
            if (!validateForm()) {
                return;
            }
            loginUser();

        });
        // action Button Forget
        textForget.setOnClickListener(view -> {
            launchForgetActivity();

        });
        // action Button Register
        text_register.setOnClickListener(view -> {

            // Register and visitor both need ConnectivityReceiver to report a connection;
            // otherwise a short connection_failed toast is shown and nothing else happens.
            if (ConnectivityReceiver.isConnected()) {

                launchRegisterActivity();

            } else {
                Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // action Button Visitor
        text_visitor.setOnClickListener(view -> {

            if (ConnectivityReceiver.isConnected()) {

                signInAnonymously();
            } else {
                Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // On a first launch, back closes this activity; otherwise it opens MainActivity, which
        // also finishes this one.
        if(preferenceHelper.isFirstTime()){
            finish();
        }else {
            launchMainActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is re-checked on every start, so the visitor option is shown when no Firebase user
        // is signed in; this method never hides it.
        isUser = mAuth.getCurrentUser()!=null;
        if(!isUser)
            text_visitor.setVisibility(View.VISIBLE);
    }

    private void launchMainActivity() {
        // Passes type "login" in a bundle under the "poemBundle" key, then finishes, so back from
        // MainActivity does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putString("type", "login");
        intent.putExtra("poemBundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Like launchForgetActivity, this finishes the login screen after starting the next one.
     */
    private void launchRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void launchForgetActivity() {
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /** Firebase auth **/

    private void signInAnonymously() {
        // The dialog stays up until the completion callback removes it at its end, on both success
        // and failure.
        ProgressDialogHelper.showSimpleProgressDialog(this,false);
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.e(TAG, "signInAnonymously:success");
                        FirebaseUser user = mAuth.getCurrentUser();
                        // Writes a User built from the anonymous uid to User/<uid> without waiting
                        // for the write, then stores the first-time flag and uid and opens
                        // MainActivity. setUserLogged is not called here, so isUserLogged checks
                        // still treat the visitor as not logged in.
                        createUser(new User(Objects.requireNonNull(task.getResult().getUser()).getUid()),task.getResult().getUser().getUid());
                        preferenceHelper.setFirstTime(false);
                        preferenceHelper.setUserId(task.getResult().getUser().getUid());
                        launchMainActivity();

                        Log.e(TAG, "success" + Objects.requireNonNull(user).getUid());
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInAnonymously:failure", task.getException());
                        // The alert shows the exception's message; prefixing "" turns a null
                        // message into the text "null".
                        Helper.setAlertMessage(this, getString(R.string.app_name), "" + Objects.requireNonNull(task.getException()).getMessage());

                    }
                    ProgressDialogHelper.removeSimpleProgressDialog();

                });
    }
    private void loginUser() {
        // The email is trimmed but the password is taken as typed, so spaces in the password
        // count.
        String email = edit_email.getText().toString().trim();
        String password = editPassword.getText().toString();

        ProgressDialogHelper.showSimpleProgressDialog(this,false);

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Log.e(TAG, Objects.requireNonNull(task.getResult().getUser()).getUid());
                        preferenceHelper.setUserLogged(true);
                        preferenceHelper.setFirstTime(false);
                        preferenceHelper.setUserId(task.getResult().getUser().getUid());
                        // getUserData only registers a listener, so MainActivity is launched
                        // before the profile is read. The preference fields fill in when the
                        // snapshot arrives, and again on each later change.
                        getUserData(task.getResult().getUser().getUid());
                        launchMainActivity();
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.e(TAG, Objects.requireNonNull(
                                Objects.requireNonNull(task.getException()).getMessage()));
                        Helper.setAlertMessage(this, getString(R.string.app_name), ""+task.getException().getMessage());
                    }
                    ProgressDialogHelper.removeSimpleProgressDialog();

                });
    }

    /**
     * setValue replaces any existing record at User/<uid> with this object. Only a failure is
     * reported, as a long error_create_user toast.
     */
    private void createUser(User user, String uid) {
        userRef.child(uid).setValue(user)
        .addOnSuccessListener(aVoid -> {

        })
        .addOnFailureListener(e -> Toast.makeText(LoginActivity.this,getString(R.string.error_create_user),Toast.LENGTH_LONG).show());

}
    /**
     * Copies the user's profile fields into preferences on each data change. A missing record
     * leaves the preferences as the login set them.
     */
    private void getUserData(String userId){
        FirebaseDatabase.getInstance().getReference().child("User")
                .child(userId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user=dataSnapshot.getValue(User.class);
                        System.out.println(user);
                        if (user == null) {
                            return;
                        }
                        // The uid stored here comes from the record and overwrites the one the
                        // login saved.
                        preferenceHelper.setUserId(user.getUserId());
                        preferenceHelper.setUserName(user.getName());
                        preferenceHelper.setUserEmail(user.getEmail());
                        preferenceHelper.setUserImage(user.getImage());
                        preferenceHelper.setUserCity(user.getCity());
                        // Also removes the progress dialog, as the login callback does.
                        ProgressDialogHelper.removeSimpleProgressDialog();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Overwrites only the email child of User/<userId> and leaves the other fields as they are.
     */
    public void updateUser(String userId,String email){
        userRef.child(userId).child("email").setValue(email);
    }
    /**
     * Both fields are required, and the password needs at least 6 characters. The length check
     * runs last and overwrites the password error. "" shows passLength, "abc" shows passLength,
     * and "abcdef" clears the error. Email is trimmed, as at login, so spaces alone count as empty.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = edit_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            edit_email.setError(getString(R.string.required));
            valid = false;
        } else {
            edit_email.setError(null);
        }

        String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            editPassword.setError(getString(R.string.required));
            valid = false;
        } else {
            editPassword.setError(null);
        }
        String pass = editPassword.getText().toString();
        if (pass.length() < 6) {
            editPassword.setError(getString(R.string.passLength));
            valid = false;
        } else {
            editPassword.setError(null);
        }
        return valid;
    }

}
