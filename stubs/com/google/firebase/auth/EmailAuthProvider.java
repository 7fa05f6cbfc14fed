// Stand-in for the Firebase Auth library (com.google.firebase.auth), used under Robolectric.
// It is not that library.
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
