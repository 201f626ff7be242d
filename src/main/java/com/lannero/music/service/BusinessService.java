/*
 * Runs one-off background jobs chosen by the "action" string extra. The only job shown fetches a
 * gray-scheme flag from the server and stores it under "GraySheme" in DataManager, writing false
 * when the request fails. The work is started from onStartCommand before the IntentService's own
 * handling, and its result arrives through a callback, so onHandleIntent stays empty.
 */
package com.lannero.music.service;

import android.app.IntentService;
import android.content.Intent;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessService extends IntentService {
    private String action = "";

    public BusinessService() {
        super("BusinessService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
           // Each start overwrites the stored action with the latest intent's extra.
           action = intent.getStringExtra("action");
            if (action.equals("setGraySheme")){
                getGrayShemeTag();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getGrayShemeTag() {
        OkHttpClientManager.stringGetRequest(HttpHelper.getGrayShemeTag(), "graySheme", new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject =new JSONObject(response);
                    // The stored value is the response's isGrey boolean; getBoolean throws
                    // JSONException when the key is missing, which is caught and leaves the
                    // preference unchanged.
                    if (!StringUtil.isEmpty(jsonObject.getBoolean("isGrey"))){
                        DataManager.getInstance().putBoolean("GraySheme",jsonObject.getBoolean("isGrey"));
                    }else {
                        DataManager.getInstance().putBoolean("GraySheme",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // Request errors reset the flag to false.
                DataManager.getInstance().putBoolean("GraySheme",false);
            }
        });
    }

}
