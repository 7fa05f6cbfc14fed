/*
 * Collects a name, e-mail, password and city, validates them, and then either creates a Firebase
 * Authentication account or links an e-mail credential to the user already signed in, depending on
 * isUser as set in onStart. Both success paths end in addUserORUpdate. That method reads the
 * user's node under "User", writes a new record or updates the existing one, saves the profile
 * through PreferenceHelper and opens MainActivity. A progress dialog is shown before each auth
 * call and is removed by launchMainActivity or by an error branch. Back and the login link both go
 * to LoginActivity and finish this screen.
 */
package com.lormerex.tbeh.firebaseVersion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.tbeh.R;
import com.lormerex.tbeh.activities.MainActivity;
import com.lormerex.tbeh.firebaseVersion.model.User;
import com.lormerex.tbeh.helper.Helper;
import com.lormerex.tbeh.helper.PreferenceHelper;
import com.lormerex.tbeh.helper.ProgressDialogHelper;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.Objects;

public class RegisterActivity extends AppCompatActivity {

    private TextView textLogin;
    private TextView text_register;

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText edit_name;
    private EditText edit_email;
    private EditText editPassword;
    private EditText editPassword2;
    private EditText edit_city;

    private FirebaseAuth mAuth;
    /**
     * Set in onStart and read by the register click handler, so it reflects the sign-in state when
     * the screen last became visible.
     */
    private Boolean isUser=false;
    private DatabaseReference userRef;


    private PreferenceHelper preferenceHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAuth = FirebaseAuth.getInstance();
        // Nodes under "User" are keyed by the auth uid; addUserORUpdate, createUser and updateUser
        // all address userRef.child(uid).
        userRef = FirebaseDatabase.getInstance().getReference("User");



        // Holds the profile values that addUserORUpdate saves once the user record has been read.
        preferenceHelper=new PreferenceHelper(this);


        textLogin=findViewById(R.id.textLogin);
        text_register=findViewById(R.id.text_register);
        edit_name=findViewById(R.id.edit_name);
        edit_email=findViewById(R.id.edit_email);
        editPassword=findViewById(R.id.edit_password);
        editPassword2=findViewById(R.id.edit_password2);
        edit_city=findViewById(R.id.edit_city);

        editPassword.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editPassword2.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);




        textLogin.setOnClickListener(v -> launchLoginActivity());

        text_register.setOnClickListener(v -> {
        // validateForm marks every bad field before returning false, so returning here leaves all
        // those messages on screen.
        if (!validateForm()) {
            return;
        }
        // a signed-in (e.g. anonymous) user gets the e-mail credential linked instead of a new account
        if (isUser) {
            linkAccount();
            Log.e("linkAccount","linkAccount");
        } else {
            registerNewUser();
            Log.e("registerNewUser","registerNewUser");

        }


    });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before the screen takes clicks and again each time it returns, so isUser is
        // current when the register handler branches on it.
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        isUser = firebaseUser != null;

    }

    /**
     * finish() keeps this screen off the back stack once LoginActivity is shown.
     */
    private void launchLoginActivity(){
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the login link: it opens LoginActivity rather than only closing this
        // screen.
        launchLoginActivity();
    }

    private void registerNewUser(){
        // Only the e-mail is trimmed; password, name and city are used as typed. The values are
        // final so the completion lambda can capture them.
        final String email = edit_email.getText().toString().trim();
        final String password =  editPassword.getText().toString();
        final String name =  edit_name.getText().toString();
        final String city =  edit_city.getText().toString();


        // The dialog stays up until launchMainActivity or an error branch removes it.
        ProgressDialogHelper.showSimpleProgressDialog(this, false);
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // requireNonNull throws a NullPointerException inside the callback if the result
                // or its user is missing, instead of passing null to addUserORUpdate.
                FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                addUserORUpdate(Objects.requireNonNull(user).getUid(), email, name, city);
            } else {
                Log.e(TAG, " >>>>"+ task.getException());
                ProgressDialogHelper.removeSimpleProgressDialog();
              // A failure that is not an auth error (e.g. no network) shows its own message.
              if (!(task.getException() instanceof FirebaseAuthException)) {
                  Helper.setAlertMessage(this, getString(R.string.app_name), ""+ Objects.requireNonNull(task.getException()).getLocalizedMessage());
                  return;
              }
              // An auth failure's error code is turned into a user message by Helper.
              String errorCode=  ((FirebaseAuthException) Objects.requireNonNull( task.getException())).getErrorCode();
                Helper.getFireBaseMessage(this, errorCode);
                Log.e("errorCode"," >> "+ errorCode);

            }

        });
    }

    private void linkAccount(){
        // Takes the same inputs as registerNewUser, but the credential is attached to the
        // signed-in user, so that user's uid stays and the e-mail and password become another way
        // to sign in to it.
        String email = edit_email.getText().toString().trim();
        String password =  editPassword.getText().toString();
        String name =  edit_name.getText().toString();
        String city =  edit_city.getText().toString();

        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        ProgressDialogHelper.showSimpleProgressDialog(this, false);

        // requireNonNull throws if no user is signed in; the click handler only routes here when
        // onStart found a current user.
        Objects.requireNonNull(mAuth.getCurrentUser()).linkWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "linkWithCredential:success");
                        FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                        addUserORUpdate(Objects.requireNonNull(user).getUid(), email, name, city);
                    } else {
                        Log.e(TAG, "linkWithCredential:failure" + Objects.requireNonNull(task.getException()).getMessage());
                        // Unlike registerNewUser, every failure here, whether an auth error or
                        // not, shows the exception's own localized message.
                        Helper.setAlertMessage(this, getString(R.string.app_name), ""+ task.getException().getLocalizedMessage());
                        ProgressDialogHelper.removeSimpleProgressDialog();
                    }
                });




    }


    /**
     * The dialog opened before the auth call is removed here. MainActivity receives a Bundle under
     * "poemBundle" whose "type" is "register".
     */
    private void launchMainActivity(){
        ProgressDialogHelper.removeSimpleProgressDialog();
        Intent i = new Intent(this,MainActivity.class);
        Bundle b = new Bundle();
        b.clear();
        b.putString("type", "register");
        i.putExtra("poemBundle", b);
        startActivity(i);
        finish();
    }


    private void addUserORUpdate(final String userId, final String userEmail, final String userName, final String userCity){
        // A single-value listener reads the node once and then detaches, so later changes to it do
        // not repeat the preference writes and navigation.
        userRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User userModel =  dataSnapshot.getValue(User.class);
                // The value is null when nothing is stored at the uid, for example on a brand-new
                // account. That case writes a full User with an empty image and type "user";
                // otherwise only the fields that updateUser sets are overwritten.
                if(userModel == null){
                    createUser(new User(userId, userEmail, userName, userCity, "", "user"), userId);
                }else{
                    updateUser(userId, userEmail, userName, userCity);

                }

                // These writes and the navigation below run without waiting for the database write
                // just started, so the screen moves on even if that write later fails; createUser
                // then only shows a toast.
                preferenceHelper.setFirstTime(false);
                preferenceHelper.setUserId(userId);
                preferenceHelper.setUserLogged(true);
                preferenceHelper.setUserName(userName);
                preferenceHelper.setUserEmail(userEmail);
                // The image is saved as an empty string, matching the "" image that both
                // createUser and updateUser store.
                preferenceHelper.setUserImage("");
                preferenceHelper.setUserCity(userCity);

                launchMainActivity();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read the user stays on this screen, with the auth account already
                // created or linked.
                ProgressDialogHelper.removeSimpleProgressDialog();
                Helper.setAlertMessage(RegisterActivity.this, getString(R.string.app_name), ""+ databaseError.getMessage());
            }
        });
    }



    private void createUser(User userModel, String userId){
        // setValue replaces the whole node at the uid. The success listener does nothing, and a
        // failure only shows a toast.
        userRef.child(userId).setValue(userModel)
                .addOnSuccessListener(aVoid -> {
                }).addOnFailureListener(e -> Toast.makeText(this, getString(R.string.error_create_user), Toast.LENGTH_LONG).show());
    }

    /**
     * Builds a User with the same fields as the create path and writes it with updateChildren, so
     * only the keys in toMap are replaced and any other children of the node stay.
     */
    private void updateUser(String userId, String userEmail, String userName, String userCity){
        User usersModel = new User();
        usersModel.setUserId(userId);
        usersModel.setEmail(userEmail);
        usersModel.setName(userName);
        usersModel.setCity(userCity);
        usersModel.setType("user");
        usersModel.setImage("");

        Map<String, Object> userValues = usersModel.toMap();

        userRef.child(userId).updateChildren(userValues);
    }

    /**
     * Checks every field rather than stopping at the first, so all errors appear together; the
     * result needs both valid and passwordValid.
     */
    private boolean validateForm() {
        boolean valid = true;
        boolean passwordValid = false;

        if (TextUtils.isEmpty(edit_email.getText().toString().trim())) {
            edit_email.setError(getString(R.string.required));
            valid = false;
        } else {
            edit_email.setError(null);
        }

        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            editPassword.setError(getString(R.string.required));
            valid = false;
        } else {
            editPassword.setError(null);
        }

        if (TextUtils.isEmpty(editPassword2.getText().toString())) {
            editPassword2.setError(getString(R.string.required));
            valid = false;
        } else {
            editPassword2.setError(null);
        }

        if (TextUtils.isEmpty(edit_name.getText().toString())) {
            edit_name.setError(getString(R.string.required));
            valid = false;
        } else {
            edit_name.setError(null);
        }
        if (TextUtils.isEmpty(edit_city.getText().toString())) {
            edit_city.setError(getString(R.string.required));
            valid = false;
        } else {
            edit_city.setError(null);
        }


        // A mismatch is reported by a toast, not by a field error, and fails the form.
        if(!editPassword2.getText().toString().equals(editPassword.getText().toString())){
            valid = false;
            Toast.makeText(this, R.string.pass_error,Toast.LENGTH_SHORT ).show();
        }

        // Example: "abc12" (5 characters) gets the passLength error and leaves passwordValid
        // false, so the method returns false; "abc123" (6) sets passwordValid true.
        if ( editPassword.getText().toString().length() < 6){
            editPassword.setError(getString(R.string.passLength));

        }else {
            editPassword.setError(null);
            passwordValid = true;

        }


        return  valid  && passwordValid;
    }



}
