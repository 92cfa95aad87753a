// Stand-in for the Huawei HMS Account Kit (com.huawei.hms.support.account): not the real SDK; sign-in answers cancelled unless a test set an account.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idToken, email;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        idToken = params.idToken;
        email = params.email;
    }

    public AccountAuthParamsHelper setIdToken() { idToken = true; return this; }

    public AccountAuthParamsHelper setEmail() { email = true; return this; }

    public AccountAuthParams createParams() { return new AccountAuthParams(idToken, email); }
}
