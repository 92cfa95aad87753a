// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): not the real SDK; WeChat counts as not installed unless a test sets it, sent requests are only recorded.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** Test API: whether IWXAPI.isWXAppInstalled() answers true. */
    public static boolean wxAppInstalled = false;
    /** Test API: every request handed to IWXAPI.sendReq, in order. */
    public static final List<BaseReq> sentRequests = new ArrayList<>();
    private static final String EXTRA_RESP = "_wxapi_baseresp";

    /** Test API: an Intent carrying WeChat's answer, as WeChat would start WXEntryActivity/WXPayEntryActivity with it. */
    public static Intent toIntent(BaseResp resp) {
        return new Intent().putExtra(EXTRA_RESP, resp);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return wxAppInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
                if (!(resp instanceof BaseResp) || handler == null) return false;
                handler.onResp((BaseResp) resp);
                return true;
            }
        };
    }
}
