package com.lannero.music.app;

import android.text.TextUtils;

import com.lannero.music.util.DataManager;

/**
 * Process-wide state that screens and services share.
 */
public class Status {

    public enum shareType {
        OTHER, ALBUM_OR_MUSIC
    }

    /**
     * What is being bought while a payment page is open; the ordinal is stored under "checkFor".
     */
    public enum checkingItem {
        BUYING_VIP_OR_ZENGLIANGBAO, BUYING_ALBUM, BUYING_COIN
    }

    public enum FailType {
        FAIL_TYPE_NO_NETOWORK, FAIL_TYPE_LOAD_ERROR
    }

    /**
     * What the last share was of; only an album or track share earns the share task.
     */
    public static shareType sharingType = shareType.OTHER;

    /**
     * Why the last stream address came back empty (1 = MP3 only, 2 = DTS); 0 = none.
     */
    public static int urlNullReason = 0;

    public static boolean hasLogined() {
        DataManager dataManager = DataManager.getInstance();
        return dataManager.getHasLogin() && !TextUtils.isEmpty(dataManager.getAccountno().trim());
    }

    /**
     * Signed in through a phone number or a WeChat account.
     */
    public static boolean hasMobileOrWxLogined() {
        DataManager dataManager = DataManager.getInstance();
        return hasLogined() && (!TextUtils.isEmpty(dataManager.getString("phoneNumber", ""))
                || !TextUtils.isEmpty(dataManager.getString("unionid", "")));
    }
}
