// Stand-in for the Firebase Auth library (com.google.firebase.auth), used under Robolectric.
// It is not that library: a credential is just an e-mail/password pair.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
