package com.lannero.music.playassistant;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads the server's storage-address JSON into a YunOssInfo.
 */
public class YunOssInfoUtil {

    /**
     * Never returns null: a missing or unreadable answer gives an empty YunOssInfo (url null), which
     * callers take as "no address".
     */
    public static YunOssInfo getYunOssInfo(String json) {
        YunOssInfo info = null;
        if (json != null && json.trim().length() > 0) {
            try {
                info = new Gson().fromJson(json, YunOssInfo.class);
            } catch (JsonParseException e) {
                Log.e("YunOssInfoUtil", "not a storage address: " + json, e);
            }
        }
        return info != null ? info : new YunOssInfo();
    }
}
