/*
 * Runs Google sign-in through static state shared across calls: a cached GoogleSignInClient, the
 * login type it was built for, and the pending listener. signIn rebuilds the client only when none
 * exists or the login type changes, stores the listener and launches the sign-in intent. The host
 * Activity must forward its result to onActivityResult, which parses the account and reports
 * through that listener. The "idtoken" type also requests an ID token for the configured server
 * client id.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

public class GoogleHelper {

    private static final String TAG = "PnSDK GoogleHelper";

    /**
     * Built for mLoginType and reused until a different type is requested.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    private static String mLoginType;
    /**
     * Only the most recent signIn caller receives the result, because each call overwrites this
     * listener.
     */
    private static ILoginListener loginListener;

    /**
     * Ties startActivityForResult in signIn to the check in onActivityResult; other request codes
     * are ignored.
     */
    private static final int RC_SIGN_IN = 9001;


    private static void initGoogleSignInClient(Activity context, String loginType) {
        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInOptions gso;
        // Only the exact "idtoken" type requests an ID token; any other value, including an empty
        // one, requests just email and id on top of the games defaults.
        if(TextUtils.equals(loginType, "idtoken")){
            String server_client_id = PnConfigParameterUtil.getConfig("google_service_client_id");
            gso = new GoogleSignInOptions.Builder(options)
                    .requestIdToken(server_client_id)
                    .requestEmail()
                    .requestId()
                    .build();
        }else{
            gso = new GoogleSignInOptions.Builder(options)
                    .requestEmail()
                    .requestId()
                    .build();
        }

        // Built from the application context so the client does not hold the Activity.
        mGoogleSignInClient = GoogleSignIn.getClient(context.getApplicationContext(), gso);
        mLoginType = loginType;
    }

    public static void signIn(final Activity context, String loginType, @NonNull final ILoginListener listener) {
        PnLog.d(TAG, "GooglHelper-->login");
        if(mGoogleSignInClient == null || !TextUtils.equals(mLoginType, loginType)){
            initGoogleSignInClient(context, loginType);
        }
        loginListener = listener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        context.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * With no client yet, a default one of empty type is built just to sign out; the completion is
     * only logged.
     */
    public static void signOut(final Activity context) {
        if(mGoogleSignInClient == null){
            initGoogleSignInClient(context, "");
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                PnLog.d(TAG, "Google signOut+++++" + task.isSuccessful());
            }
        });
    }

    // 注册此方法到Activity的onActivityResult中
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Ignores foreign request codes and results that arrive with no pending listener.
        PnLog.d(TAG, "requestCode:" + requestCode);
        if (requestCode != RC_SIGN_IN) {
            PnLog.d(TAG, "not google login return");
            return;
        }

        if (loginListener == null) {
            PnLog.e(TAG, "loginListener is null, return!");
            return;
        }

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Google Sign In was successful ");
                    // Returns the account from a task already known to have succeeded; an
                    // ApiException would fall into the catch below.
                    GoogleSignInAccount acct = task.getResult(ApiException.class);

                    String userId = acct.getId();
                    String email = acct.getEmail();
                    String idToken = acct.getIdToken();
                    // An empty user id counts as failure. idToken is non-empty only when the
                    // client was built for the "idtoken" type.
                    if (!TextUtils.isEmpty(userId)) {
                        loginListener.onLoginResult(true, userId, idToken, email, "");
                    } else {
                        loginListener.onLoginResult(false, "", "", "", "Google登录获取openid失败！");
                    }

                    PnLog.d(TAG, "GoogleHelper---personId:" + userId);
                    PnLog.d(TAG, "GoogleHelper---email:" + email);

                } else {
                    Exception exception = task.getException();
                    if (exception != null) {
                        PnLog.e(TAG, "task is failed! Google sign in failed toString: " + exception.toString());
                        String msg = exception.getMessage();
                        // When the message is exactly "4:" or "4: ", a note about Play Game
                        // Service being unavailable is added to the reported message.
                        if(!TextUtils.isEmpty(msg) && (msg.equals("4: ") || msg.equals("4:"))){
                            PnLog.d(TAG, "exception.getMessage() is  4: ");
                            loginListener.onLoginResult(false, "", "", "", exception.getMessage() + "Play Game Service unavailable");
                        }else{
                            PnLog.d(TAG, "exception.getMessage() is " + exception.getMessage());
                            loginListener.onLoginResult(false, "", "", "", exception.getMessage());
                        }
                    } else {
                        PnLog.e(TAG, "task is failed! Google sign in failed exception is null! ");
                        loginListener.onLoginResult(false, "", "", "", "Google登录发生未知异常.");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Google sign in failed");
                if (e != null) {
                    loginListener.onLoginResult(false, "", "", "", e.getMessage());
                } else {
                    loginListener.onLoginResult(false, "", "", "", "Google登录发生未知异常！");
                }
            }
        }
    }

}
