// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the page asks for the user's shop
// login ("getUserInfo"); answer with YouzanClient.sync.
package com.youzan.sdk.event;

import android.view.View;

import com.youzan.sdk.web.bridge.IBridgeEnv;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAuthEvent extends Event {

    @Override
    public String subscribe() {
        return "getUserInfo";
    }

    @Override
    public void call(IBridgeEnv env, String data) {
        boolean needLogin;
        try {
            needLogin = data != null && new JSONObject(data).optBoolean("needLogin", false);
        } catch (JSONException e) {
            needLogin = false;
        }
        call(env.getWebView(), needLogin);
    }

    /**
     * @param view the browser (a YouzanClient) asking
     */
    public abstract void call(View view, boolean needLogin);
}
