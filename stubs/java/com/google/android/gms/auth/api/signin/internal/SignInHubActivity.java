// Stand-in for Google Sign-In's sign-in screen (com.google.android.gms.auth.api.signin.internal): not the real library; finishes at once, the answer comes from GoogleSignIn.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(GoogleSignIn.signedInAccount != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
