package com.lannero.music.util;

import android.content.Context;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.umeng.UmInitConfig;

/**
 * Starts the third-party SDKs once the user has agreed to the privacy policy and granted the
 * storage permission: analytics (and records "uminit" = "1" so AppContext starts it on later
 * launches), the WeChat API and the image loader.
 */
public class InitSDKUtil {

    public static void initSDK(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app, "HiFiMusic");
        if (!"1".equals(prefs.getSharedPreference("uminit", ""))) {
            prefs.put("uminit", "1");
            new UmInitConfig().UMinit(app);
        }
        WxApiHelper.getApi();
        PicassoHelper.initialize(app);
    }
}
