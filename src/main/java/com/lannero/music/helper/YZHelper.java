package com.lannero.music.helper;

import android.app.Activity;
import android.content.Intent;

import com.lannero.music.ui.activity.BaseWebActivity;

/**
 * Opens a Youzan shop page for the signed-in user. The page runs in BaseWebActivity, whose
 * browser registers the user with the shop (the token from getYouZanLoginUrl) when the page asks.
 */
public class YZHelper {

    public static void registerYouzanUserForWeb(Activity activity, String url) {
        Intent intent = new Intent(activity, BaseWebActivity.class);
        intent.putExtra(BaseWebActivity.SIGN_URL, url);
        activity.startActivity(intent);
    }
}
