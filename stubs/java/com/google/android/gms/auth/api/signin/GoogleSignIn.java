// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): not the real library; a sign-in answers "cancelled" (ApiException 12501) unless a test set an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Test API: the account the next sign-in answers with (null = the user cancelled). */
    public static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = signedInAccount;
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(12501, null)); // 12501 = SIGN_IN_CANCELLED
    }
}
