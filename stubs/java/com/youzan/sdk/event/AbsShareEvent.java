// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the page shares goods ("share").
package com.youzan.sdk.event;

import android.util.Log;
import android.view.View;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsShareEvent extends Event {

    @Override
    public String subscribe() {
        return "share";
    }

    @Override
    public void call(IBridgeEnv env, String data) {
        try {
            call(env.getWebView(), new GoodsShareModel(new JSONObject(data)));
        } catch (JSONException | NullPointerException e) {
            Log.e("AbsShareEvent", "bad share data: " + data);
        }
    }

    public abstract void call(View view, GoodsShareModel data);
}
