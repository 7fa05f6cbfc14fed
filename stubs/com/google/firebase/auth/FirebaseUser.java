// Stand-in for the Firebase Auth library (com.google.firebase.auth), used under Robolectric.
// It is not that library: a user is an in-memory account of the stand-in FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Attaches an e-mail/password pair to this same user (same uid). */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (auth) {
            FirebaseAuthException error = email != null
                    ? new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                    "User has already been linked to the given provider.")
                    : auth.checkNewAccount(credential.email, credential.password);
            if (error != null) {
                return Tasks.forException(error);
            }
            setAccount(credential.email, credential.password);
            return Tasks.forResult(new AuthResult(this));
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (auth) {
            FirebaseAuthException error = FirebaseAuth.checkEmail(newEmail);
            FirebaseUser owner = auth.accounts.get(newEmail);
            if (error == null && owner != null && owner != this) {
                error = new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            if (error != null) {
                return Tasks.forException(error);
            }
            setAccount(newEmail, password);
            return Tasks.forResult(null);
        }
    }

    /**
     * This never requires a recent sign-in, unlike Firebase Auth, which can fail this call with a
     * recent-login-required error.
     */
    public Task<Void> updatePassword(String newPassword) {
        synchronized (auth) {
            FirebaseAuthException error = FirebaseAuth.checkPassword(newPassword);
            if (error != null) {
                return Tasks.forException(error);
            }
            password = newPassword;
            return Tasks.forResult(null);
        }
    }

    void setAccount(String newEmail, String newPassword) {
        if (email != null) {
            auth.accounts.remove(email);
        }
        email = newEmail;
        password = newPassword;
        auth.accounts.put(newEmail, this);
    }
}
