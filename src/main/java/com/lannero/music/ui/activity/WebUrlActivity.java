package com.lannero.music.ui.activity;

import android.content.Intent;

import com.lannero.music.R;
import com.lannero.music.ui.UIHelper;

/**
 * A plain document page (service agreement, privacy policy, partners, basic mode) on the X5 web
 * view of WebViewActivity, without sharing. Extras: "url", the page, and "bgbackground", the
 * resolved ARGB colour painted behind it.
 */
public class WebUrlActivity extends WebViewActivity {

    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        intent.putExtra(UIHelper.WEB_VIEW_URL, url == null ? "" : url);
        intent.putExtra("canShare", false);
        super.getIntentData();
    }

    @Override
    public void findViews() {
        super.findViews();
        if (getIntent().hasExtra("bgbackground")) {
            int color = getIntent().getIntExtra("bgbackground", 0);
            background_layout.setBackgroundColor(color);
            findViewById(R.id.webView).setBackgroundColor(color);
        }
    }
}
