// Stand-in for the Firebase Auth library (com.google.firebase.auth), used under Robolectric.
// It is not that library.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
