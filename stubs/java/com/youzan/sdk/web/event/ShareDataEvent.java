// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the page hands its share data
// ("returnShareData").
package com.youzan.sdk.web.event;

import android.util.Log;

import com.youzan.sdk.event.Event;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareDataEvent extends Event {

    @Override
    public String subscribe() {
        return "returnShareData";
    }

    @Override
    public void call(IBridgeEnv env, String data) {
        try {
            call(env, new GoodsShareModel(new JSONObject(data)));
        } catch (JSONException | NullPointerException e) {
            Log.e("ShareDataEvent", "bad share data: " + data);
        }
    }

    public abstract void call(IBridgeEnv env, GoodsShareModel data);
}
