/*
 * Extends the Huawei purchase entity so the raw JSON it was parsed from and the signature that
 * came with it stay readable alongside the parsed fields.
 */
package com.pn.sdk.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

public class InAppPurchaseDataMy extends InAppPurchaseData {

    private  String mInAppPurchaseData;
    private  String mInAppSignature;

    /**
     * The superclass parses json first, so if parsing throws, neither string is stored.
     */
    public InAppPurchaseDataMy(String json , String mInAppSignature) throws JSONException {
        super(json);
        this.mInAppPurchaseData  = json;
        this.mInAppSignature =  mInAppSignature;
    }

    public String getInAppPurchaseData() {
        return mInAppPurchaseData;
    }
    public String getInAppSignature() {
        return mInAppSignature;
    }
}
