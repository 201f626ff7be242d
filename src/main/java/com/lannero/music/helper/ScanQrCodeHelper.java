package com.lannero.music.helper;

import android.app.Activity;

import com.google.zxing.integration.android.IntentResult;
import com.lannero.music.ui.AdHelper;
import com.lannero.music.ui.UIHelper;

/**
 * Acts on a scanned QR code. Codes in the app's link format (album://, track://, url://, store,
 * yzshop://) open their target like an ad does; other web addresses open in the web view.
 */
public class ScanQrCodeHelper {

    public static void processQrCodeResult(IntentResult result, Activity activity) {
        String contents = result == null ? null : result.getContents();
        if (contents == null) {
            ToastHelper.getInstance().showShortToast("已取消扫描");
            return;
        }
        contents = contents.trim();
        if (AdHelper.isAppLink(contents)) {
            try {
                AdHelper.jumpToAd(activity, contents, null);
            } catch (NumberFormatException e) {
                ToastHelper.getInstance().showShortToast("无法识别的二维码：" + contents);
            }
        } else if (contents.startsWith("http://") || contents.startsWith("https://")) {
            UIHelper.startWebViewActivity(activity, contents, null, null, false);
        } else {
            ToastHelper.getInstance().showShortToast("无法识别的二维码：" + contents);
        }
    }
}
