// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): not the real library; a signed-in Google account (only Google has real ones).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, email, idToken;

    public GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
