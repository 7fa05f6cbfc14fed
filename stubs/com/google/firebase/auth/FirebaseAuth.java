// Stand-in for the Firebase Auth library (com.google.firebase.auth), used under Robolectric.
// It is not that library: accounts live in memory, one set per running Application.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static FirebaseAuth instance;

    private final Object app;
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser current;

    private FirebaseAuth(Object app) {
        this.app = app;
    }

    /** One instance per Application object, so each Robolectric test starts with no accounts. */
    public static synchronized FirebaseAuth getInstance() {
        Object app = currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        current = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
        return Tasks.forResult(new AuthResult(current));
    }

    /**
     * The task returned here is already complete, so isSuccessful can be read at once, unlike
     * Firebase Auth, where the task finishes only after the server answers.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkEmail(email);
        FirebaseUser user = accounts.get(email);
        if (error == null && user == null) {
            error = userNotFound();
        } else if (error == null && (user.password == null || !user.password.equals(password))) {
            error = new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        current = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkNewAccount(email, password);
        if (error != null) {
            return Tasks.forException(error);
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
        user.setAccount(email, password);
        current = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * This only checks the address and sends no e-mail, unlike Firebase Auth, which sends a reset
     * message to the account.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        FirebaseAuthException error = checkEmail(email);
        if (error == null && !accounts.containsKey(email)) {
            error = userNotFound();
        }
        return error != null ? Tasks.forException(error) : Tasks.forResult(null);
    }

    public synchronized void signOut() {
        current = null;
    }

    /** The checks made for a new e-mail/password pair, in this order: form, strength, use. */
    synchronized FirebaseAuthException checkNewAccount(String email, String password) {
        FirebaseAuthException error = checkEmail(email);
        if (error == null) {
            error = checkPassword(password);
        }
        if (error == null && accounts.containsKey(email)) {
            error = new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        return error;
    }

    static FirebaseAuthException checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches() ? null
                : new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    static FirebaseAuthException checkPassword(String password) {
        return password != null && password.length() >= 6 ? null
                : new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    private static FirebaseAuthException userNotFound() {
        return new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }
}
