// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): not the real library; its sign-in intent opens SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setClass(context, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
