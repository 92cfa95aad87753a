// Stand-in for the TapTap login SDK (com.taptap.sdk): not the real SDK; a TapTap login error.
package com.taptap.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountGlobalError {
    private int code;
    private String msg;

    public String toJsonString() {
        Map<String, Object> m = new HashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return new JSONObject(m).toString();
    }
}
