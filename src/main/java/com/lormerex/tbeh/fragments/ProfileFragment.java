/*
 * Shows and edits the signed-in user's profile, kept in the Firebase Realtime Database under
 * "User/<uid>". onCreateView reads the current user and calls loadUserData, whose listener copies
 * every snapshot into the form and into PreferenceHelper until onDestroyView removes it. Saving
 * name and city, uploading a cropped photo through Firebase Storage, changing the password and
 * signing out each check ConnectivityReceiver first and show a connection toast when offline. The
 * user and userRef fields are set once in onCreateView and shared by the later writes.
 */
package com.lormerex.tbeh.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ProfileFragment  extends Fragment {

    private ImageView  imageLogout  , imageEditPhoto, imageUser  ,imageEditEmail  , imageEditPass;
    private EditText editName,editCity;
    private TextView textSave , textEmail;
    /**
     * Taken once in onCreateView. Its uid keys the profile node that the photo and name/city
     * writes update.
     */
    private FirebaseUser user;
    private PreferenceHelper preferenceHelper;
    /**
     * Reassigned each time ShowConfirmDialog opens and read by validateFormPass. It always refers
     * to the field of the most recently opened dialog.
     */
    private EditText editPassword;
    private DatabaseReference userRef;
    private String download_url;
    private StorageReference imageStorageRef;
    /**
     * These two fields are kept so that onDestroyView removes exactly the listener that
     * loadUserData added.
     */
    private DatabaseReference userDataRef;
    private ValueEventListener userDataListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        preferenceHelper = new PreferenceHelper(getActivity());

        // Profile photos are stored as "Images/<key>.jpg" under this reference.
        imageStorageRef = FirebaseStorage.getInstance().getReference().child("Images");

        // Precondition: a user is signed in. With nobody signed in, getCurrentUser returns null
        // and the getUid call below throws a NullPointerException.
        user = FirebaseAuth.getInstance().getCurrentUser();
        userRef = FirebaseDatabase.getInstance().getReference("User");
        // keepSynced(true) keeps the whole "User" node cached locally and refreshed, so profile
        // reads can be served from the cache while offline.
        userRef.keepSynced(true);
        // This runs before the views below are looked up. Firebase delivers listener callbacks
        // later on the main thread, so the fields are assigned by the time setUserDetails uses
        // them.
        loadUserData(user.getUid());



        editCity = view.findViewById(R.id.editCity);
        editName = view.findViewById(R.id.editName);
        imageEditPass = view.findViewById(R.id.imageEditPass);
        imageEditEmail = view.findViewById(R.id.imageEditEmail);
        imageEditPhoto = view.findViewById(R.id.imageEditPhoto);
        imageUser = view.findViewById(R.id.imageUser);
        imageLogout = view.findViewById(R.id.imageLogout);
        textEmail = view.findViewById(R.id.textEmail);
        textSave = view.findViewById(R.id.textSave);



        imageLogout.setOnClickListener(v -> ShowLogoutDialog());
        imageEditPass.setOnClickListener(v -> ShowConfirmDialog("pass"));
        imageEditPhoto.setOnClickListener(v -> pickImages());
        // Nothing is written unless both name and city are non-empty. validateForm marks each
        // empty field with an error.
        textSave.setOnClickListener(v -> {
            if (!validateForm()) {
                return;
            }
            updateUser(editName.getText().toString() , editCity.getText().toString());
        });


        return view;
    }




    /**
     * Handles the crop screen's result. The connectivity check comes first, so when offline even a
     * cancelled crop shows the connection toast. When online, an OK result with request code 203
     * uploads the cropped file, asks Storage for its download address and writes that address into
     * the user's "image" child. The progress dialog is removed in both branches of the final
     * listener.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (ConnectivityReceiver.isConnected()) {

            if (resultCode == Activity.RESULT_OK && requestCode == 203) {
                final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                ProgressDialogHelper.showSimpleProgressDialog(getActivity() , true);

                // push() only generates a unique key on the client and writes nothing. The key
                // serves solely as a collision-free file name for the upload.
                DatabaseReference imageKeyRef = userRef.push();

                String imageKey = imageKeyRef.getKey();

                final StorageReference filePath = imageStorageRef.child( imageKey + ".jpg");

                UploadTask uploadTask = filePath.putFile(result.getUri());
                // continueWithTask runs whatever the upload's outcome. A failed upload shows a
                // toast here, and the chain still returns the download-address task, whose success
                // or failure the next listener sees.
                uploadTask.continueWithTask(task -> {
                    if (!task.isSuccessful()) {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                    download_url = Objects.requireNonNull(filePath.getDownloadUrl()).toString();
                    Log.e("download_url" , "is" + download_url);
                    Log.e("file_path" , "is" + filePath.getDownloadUrl());
                    return filePath.getDownloadUrl();

                }).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        download_url = Objects.requireNonNull(task.getResult()).toString();

                        Map<String, Object> imageBody = new HashMap<>();
                        imageBody.put("image", download_url);
                        Log.e("download_url" , "is" + download_url);

                        // Writing "image" changes the user node, so the listener from loadUserData
                        // fires and setUserDetails reloads imageUser with the new address.
                        userRef.child(user.getUid()).updateChildren(imageBody, (error, ref) -> {
                            if (error != null) {
                                Log.e("from_image_chat: ", error.getMessage());
                            }
                        });
                        Log.e("tag" ,"Image sent successfully");
                        // The progress dialog is dismissed once the address is known, without
                        // waiting for updateChildren above to finish.
                        ProgressDialogHelper.removeSimpleProgressDialog();

                    } else {
                        Toast.makeText(getActivity(), "Failed to send image. Try again", Toast.LENGTH_SHORT).show();
                        ProgressDialogHelper.removeSimpleProgressDialog();


                    }
                });
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.connection_failed, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Opens the crop library's picker with guidelines on. Passing this fragment to start routes
     * the result to onActivityResult above.
     */
    private void pickImages() {

        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(Objects.requireNonNull(getContext()) , this);
    }

    /**
     * The listener fires once with the current data and again on every change to this user's node,
     * each time refreshing views and preferences while this screen is added; it is removed in
     * onDestroyView. getValue returns null when the node does not exist, and such data is skipped.
     */
    private void loadUserData(String uid) {

        userDataRef = FirebaseDatabase.getInstance().getReference().child("User").child(uid);
        userDataListener = userDataRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Snapshots that arrive after the fragment is no longer added are dropped, because
                // setUserDetails calls Glide.with(this) and touches the fragment's views.
                if (!isAdded()) return;
                User user = dataSnapshot.getValue(User.class);
                System.out.println(user);
                if (user == null) return;
                setUserDetails(user);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView always sets both fields through loadUserData, so each view creation adds
        // one listener and each destruction removes it. A recreated view adds a fresh one.
        userDataRef.removeEventListener(userDataListener);
    }


    /**
     * Each snapshot overwrites both the form and the five stored preference values, so any unsaved
     * edits to name or city are replaced whenever the node changes.
     */
    private void setUserDetails(User user) {

        Glide.with(this)
                .load(user.getImage())
                .fitCenter()
                .placeholder(R.drawable.placeholder)
                .into(imageUser);
        editCity.setText(user.getCity());
        editName.setText(user.getName());
        textEmail.setText(user.getEmail());
        preferenceHelper.setUserId(user.getUserId());
        preferenceHelper.setUserName(user.getName());
        preferenceHelper.setUserEmail(user.getEmail());
        preferenceHelper.setUserImage(user.getImage());
        preferenceHelper.setUserCity(user.getCity());
    }


    /**
     * Reached only from ShowConfirmDialog with type "email". Unlike the other updates, it does not
     * check connectivity first and only logs the outcome.
     */
    private void updateEmail(String newEmail) {
        ProgressDialogHelper.showSimpleProgressDialog(getActivity(), false);

        user.updateEmail(newEmail)
                .addOnCompleteListener(task -> {
                    ProgressDialogHelper.removeSimpleProgressDialog();

                    if (task.isSuccessful()) {
                        Log.d("TAG", "User email address updated.");
                    } else {
                        Log.d("TAG", "User  "+task.getResult());
                    }
                });


    }

    /**
     * Fetches the current user again instead of using the field. On failure, the exception's
     * message from Firebase is shown in an alert; on success, a toast confirms the change.
     */
    private void updatePassword(String newPassword) {
        if (ConnectivityReceiver.isConnected()) {
            ProgressDialogHelper.showSimpleProgressDialog(getActivity(), false);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            Objects.requireNonNull(user).updatePassword(newPassword)
                    .addOnCompleteListener(task -> {
                                ProgressDialogHelper.removeSimpleProgressDialog();

                                if (task.isSuccessful()) {
                                    Log.d("TAG", "User email address updated.");
                                    Toast.makeText(getActivity() , R.string.pass_changed , Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.d("TAG", "User  " + Objects.requireNonNull(task.getException()).getMessage());
                                    Helper.setAlertMessage(getActivity(), getString(R.string.app_name), "" + task.getException().getMessage());
                                }
                            });
        }
        else {
            Toast.makeText(getActivity(), R.string.connection_failed, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * One layout serves two purposes. "pass" or "email" sets the prompt, icon and hint, and
     * "email" also sets the input type. Any other type keeps the layout defaults, and Save then
     * just closes the dialog. The dialog closes right after an update starts, before it completes.
     */
    private void ShowConfirmDialog(String type) {

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_edit_email);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        TextView textSave = dialog.findViewById(R.id.textSave);
        TextView textAlert = dialog.findViewById(R.id.textAlert);
        editPassword = dialog.findViewById(R.id.editPassword);
        ImageView imageClose = dialog.findViewById(R.id.imageExit);
        ImageView iconEdit = dialog.findViewById(R.id.iconEdit);


        if(type.equalsIgnoreCase("pass")){
            textAlert.setText(getActivity().getString(R.string.updatePass));
            iconEdit.setImageResource(R.drawable.ic_lock);
            editPassword.setHint(getActivity().getString(R.string.password));

        }
        else if(type.equalsIgnoreCase("email")){
            textAlert.setText(getActivity().getString(R.string.updateEmail));
            iconEdit.setImageResource(R.drawable.ic_envelope);
            editPassword.setHint(getActivity().getString(R.string.email));
            editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        }

        textSave.setOnClickListener(v -> {
            if(type.equalsIgnoreCase("pass")){
                // A password shorter than six characters returns early, so the dialog stays open
                // showing the length error.
                if (!validateFormPass()) {
                    return;
                }
                updatePassword(editPassword.getText().toString());
            }
            else if(type.equalsIgnoreCase("email")){
                updateEmail(editPassword.getText().toString());
            }
            dialog.cancel();
       });

        imageClose.setOnClickListener(v -> dialog.cancel());


    }

    /**
     * updateChildren changes only the "name" and "city" children and leaves image, email and any
     * others as they are. The listener from loadUserData then refills the form. The progress
     * dialog is removed whether or not the write failed.
     */
    private void updateUser(String name , String city){
        if (ConnectivityReceiver.isConnected()) {
            ProgressDialogHelper.showSimpleProgressDialog(getActivity(), true);
            final Map<String, Object> userValues = new HashMap<>();
            userValues.put("name", name);
            userValues.put("city", city);

            userRef.child(user.getUid()).updateChildren(userValues,
                    (databaseError, databaseReference) -> {
                        if (databaseError != null) {
                            Log.e("from_image_chat: ", databaseError.getMessage());
                            Toast.makeText(getActivity(), getString(R.string.error_create_user), Toast.LENGTH_LONG).show();
                        }

                        ProgressDialogHelper.removeSimpleProgressDialog();
                    });
        }
        else {
            Toast.makeText(getActivity(), R.string.connection_failed, Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * The completion listener runs whether or not sign-out succeeded. It marks the user as logged
     * out, starts MainActivity with a bundle under "poemBundle" holding type "logout", and
     * finishes the current activity.
     */
    private  void signOutUser(){
        if (ConnectivityReceiver.isConnected()) {
            AuthUI.getInstance()
                    .signOut(Objects.requireNonNull(getActivity()))
                    .addOnCompleteListener(task -> {
                        Log.e("task", " > " + task.toString());
                        preferenceHelper.setUserLogged(false);
                        Intent intent = new Intent(getActivity() , MainActivity.class);
                        Bundle args = new Bundle();
                        args.clear();
                        args.putString("type", "logout");
                        intent.putExtra("poemBundle", args);
                        startActivity(intent);
                        getActivity().finish();
                    });

        } else {
            Toast.makeText(getActivity(), R.string.connection_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both fields are checked on every call so that each empty one gets marked; with both empty,
     * both show the required error and the result is false. A non-empty field has its old error
     * cleared.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(editName.getText().toString())) {
            editName.setError(getString(R.string.required));
            result = false;
        } else {
            editName.setError(null);
        }

        if (TextUtils.isEmpty(editCity.getText().toString())) {
            editCity.setError(getString(R.string.required));
            result = false;
        } else {
            editCity.setError(null);
        }

        return result;
    }

    /**
     * Accepts six or more characters of any kind, spaces included. For example, "abcde" (5) fails
     * and "abcdef" (6) passes.
     */
    private boolean validateFormPass() {
        boolean result = true;
        if (editPassword.getText().toString().length()<6) {
            editPassword.setError(getString(R.string.passLength));
            result = false;
        } else {
            editPassword.setError(null);
        }

        return result;
    }



    /**
     * Reuses the delete-confirmation layout with the logout message. Yes starts the asynchronous
     * sign-out and closes the dialog at once.
     */
    private void ShowLogoutDialog() {

        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.MyDialog);
        MyContextWrapper.forceRTLIfSupported(getActivity(), dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert_delete);
        dialog.show();
        TextView textYES = dialog.findViewById(R.id.yes);
        TextView textNO = dialog.findViewById(R.id.no);
        TextView alertMessage = dialog.findViewById(R.id.alert_message);
        alertMessage.setText(getActivity().getString(R.string.logout));


        textYES.setOnClickListener(v -> {
            signOutUser();
            dialog.cancel();
        });

        textNO.setOnClickListener(v -> dialog.cancel());


    }
}
