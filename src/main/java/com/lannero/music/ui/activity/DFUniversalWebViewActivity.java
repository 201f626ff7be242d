package com.lannero.music.ui.activity;

/**
 * The general in-app web page opened by UIHelper.startUniversalWebViewActivity: the same page and
 * extras as MagazineWebViewActivity (webUrl, TITLE, bitmap, canShare; toolbar shown, no token).
 */
public class DFUniversalWebViewActivity extends MagazineWebViewActivity {
}
