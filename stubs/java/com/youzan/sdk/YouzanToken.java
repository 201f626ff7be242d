// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the shop login token
// the app's server issues, with its cookie_key and cookie_value at the top level or under "data".
package com.youzan.sdk;

import org.json.JSONObject;

public class YouzanToken {

    private final String cookieKey;
    private final String cookieValue;

    public YouzanToken(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        JSONObject token = data != null ? data : json;
        cookieKey = token.optString("cookie_key", null);
        cookieValue = token.optString("cookie_value", null);
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }
}
