package com.lannero.music.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Full Umeng analytics start-up, run once the user has agreed to the privacy policy (AppContext
 * runs it at launch when the "uminit" preference is "1"; InitSDKUtil sets that and runs it the
 * first time). Pages are reported by hand (BaseActivity's onPageStart/onPageEnd).
 */
public class UmInitConfig {

    public static final String APP_KEY = "YOUR_UMENG_APPKEY";
    public static final String CHANNEL = "Umeng";

    public void UMinit(Context context) {
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }
}
