// Stand-in for the Huawei HMS Account Kit (com.huawei.hms.support.account): not the real SDK; sign-in answers cancelled unless a test set an account.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    /** Test API: the account the next sign-in result carries (used once); null = the user cancelled (2012). */
    public static AuthAccount testAccount;

    public static AccountAuthService getService(Context context, AccountAuthParams params) { return new AccountAuthService(); }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = testAccount;
        testAccount = null;
        return account != null ? Tasks.fromResult(account) : Tasks.fromException(new Exception("2012: sign in cancelled"));
    }
}
