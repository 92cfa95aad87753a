// Stand-in for the Huawei HMS Account Kit (com.huawei.hms.support.account): not the real SDK; sign-in answers cancelled unless a test set an account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String openId, idToken, email;

    public AuthAccount(String openId, String idToken, String email) {
        this.openId = openId;
        this.idToken = idToken;
        this.email = email;
    }

    public String getOpenId() { return openId; }

    public String getIdToken() { return idToken; }

    public String getEmail() { return email; }
}
