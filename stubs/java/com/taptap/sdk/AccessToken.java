// Stand-in for the TapTap login SDK (com.taptap.sdk): not the real SDK; a TapTap token (only the TapTap server issues real ones).
package com.taptap.sdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccessToken {
    private final String kid, macKey;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String toJsonString() {
        Map<String, Object> m = new HashMap<>();
        m.put("kid", kid);
        m.put("mac_key", macKey);
        m.put("token_type", "mac");
        m.put("mac_algorithm", "hmac-sha-1");
        return new JSONObject(m).toString();
    }
}
