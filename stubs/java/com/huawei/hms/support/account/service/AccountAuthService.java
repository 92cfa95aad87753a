// Stand-in for the Huawei HMS Account Kit (com.huawei.hms.support.account): not the real SDK; sign-in answers cancelled unless a test set an account.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class AccountAuthService {
    /** The HMS Core sign-in page; no app answers it on a device without HMS Core. */
    public Intent getSignInIntent() { return new Intent("com.huawei.hms.account.signIn").setPackage("com.huawei.hwid"); }

    public Task<Void> signOut() { return Tasks.fromResult(null); }
}
