package com.lannero.music.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * In-app page for magazine articles, ad and banner links and the account pages (mission
 * centre, invitation, sign-in), on the X5 web view of WebViewActivity. Extras beyond those of
 * WebViewActivity (webUrl, TITLE, bitmap, canShare):
 * withToolbar - false hides the toolbar for pages with their own header (default true);
 * needToken - the page is the user's: the account number goes along as the "accountno" header;
 * identifier - optional name of the page, counted in the usage statistics.
 * Back walks the page history before it closes the screen.
 */
public class MagazineWebViewActivity extends WebViewActivity {
    private boolean withToolbar = true;

    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        withToolbar = intent.getBooleanExtra("withToolbar", true);
        if (intent.getBooleanExtra("needToken", false) && intent.getSerializableExtra("header") == null) {
            HashMap<String, String> header = new HashMap<>();
            header.put("accountno", HttpHelper.getApikey());
            intent.putExtra("header", header);
        }
        String identifier = intent.getStringExtra("identifier");
        if (!TextUtils.isEmpty(identifier)) {
            MobclickAgent.onEvent(this, "web_page", identifier);
        }
        if (intent.getStringExtra(UIHelper.WEB_VIEW_URL) == null) {
            intent.putExtra(UIHelper.WEB_VIEW_URL, "");
        }
        super.getIntentData();
    }

    @Override
    public void findViews() {
        super.findViews();
        if (!withToolbar) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.webView);
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
