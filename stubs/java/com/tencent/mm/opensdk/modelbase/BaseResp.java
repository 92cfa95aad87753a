// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): not the real SDK; base of WeChat's answers (carried in an Intent, see WXAPIFactory.toIntent).
package com.tencent.mm.opensdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
