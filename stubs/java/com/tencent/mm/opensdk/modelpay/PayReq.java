// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): not the real SDK; the WeChat Pay request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData;
}
