package com.pn.sdk.huawei;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;

/**
 * 华为帐号登录（HMS Account Kit，获取 ID Token）
 */
public class HuaweiLoginHelper {
    private static final String TAG = "PnSDK HuaweiLoginHelper";
    // 6666/7777 华为支付, 9001 google, 11101 qq, 64206 facebook
    private static final int REQUEST_CODE_SIGN_IN = 8888;
    private static HuaweiLoginHelper instance;
    private final AccountAuthService mAuthService;
    private ILoginListener mLoginListener;

    private HuaweiLoginHelper(Activity activity) {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().setEmail().createParams();
        mAuthService = AccountAuthManager.getService(activity.getApplicationContext(), authParams);
    }

    public static synchronized HuaweiLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new HuaweiLoginHelper(activity);
        }
        return instance;
    }

    public void SignInIdToken(Activity activity, ILoginListener loginListener) {
        PnLog.d(TAG, "SignInIdToken()");
        mLoginListener = loginListener;
        try {
            activity.startActivityForResult(mAuthService.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } catch (Exception e) {
            PnLog.e(TAG, "华为帐号登录页面无法打开: " + e);
            mLoginListener = null;
            loginListener.onLoginResult(false, "", "", "", "HMS sign in unavailable");
        }
    }

    public void signOut() {
        PnLog.d(TAG, "signOut()");
        mAuthService.signOut()
                .addOnSuccessListener(result -> PnLog.d(TAG, "华为帐号退出成功"))
                .addOnFailureListener(e -> PnLog.e(TAG, "华为帐号退出失败: " + e.getMessage()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN || mLoginListener == null) {
            return;
        }
        ILoginListener loginListener = mLoginListener;
        mLoginListener = null;
        Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
        if (authAccountTask.isSuccessful()) {
            AuthAccount account = authAccountTask.getResult();
            PnLog.d(TAG, "华为帐号登录成功");
            loginListener.onLoginResult(true, account.getOpenId(), account.getIdToken(), account.getEmail(), "");
        } else {
            String msg = String.valueOf(authAccountTask.getException());
            PnLog.e(TAG, "华为帐号登录失败: " + msg);
            loginListener.onLoginResult(false, "", "", "", msg);
        }
    }
}
