// Stand-in for the TapTap login SDK (com.taptap.sdk): not the real SDK; a TapTap login error.
package com.taptap.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountGlobalError {
    public String toJsonString() {
        Map<String, Object> m = new HashMap<>();
        m.put("code", 0);
        m.put("msg", null);
        return new JSONObject(m).toString();
    }
}
