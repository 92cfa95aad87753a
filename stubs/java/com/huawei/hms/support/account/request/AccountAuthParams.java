// Stand-in for the Huawei HMS Account Kit (com.huawei.hms.support.account): not the real SDK; sign-in answers cancelled unless a test set an account.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);
    public final boolean idToken, email;

    AccountAuthParams(boolean idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }
}
