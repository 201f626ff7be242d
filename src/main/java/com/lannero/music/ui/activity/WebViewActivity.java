package com.lannero.music.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.ui.WechatShareMenu;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 *  parmas通过Intent.putExtra传入
 *  webUrl=webView的url
 *  bitmap=分享时使用的缩略图
 *  TITLE=显示在toolbar的title文本
 *  canShare=是否支持分享
 *  header=请求时传入header的map
 */
public class WebViewActivity extends TranslucentStatusBarActivity {
    private WebView mWebView;
    /**
     * From the "canShare" extra; false when the extra is absent. It decides both the toolbar menu
     * in findViews and the options menu.
     */
    private boolean canShare;
    private String title;
    private Bitmap bitmap;
    /**
     * Replaced by the "webUrl" extra in getIntentData; the same value is loaded and shared.
     */
    private String referenceUrl = "";
    /**
     * Null when no "header" extra was sent; loading then uses the single-argument loadUrl.
     */
    private HashMap<String, String> header;
    private TextView tv_toolbar_title;

    private RelativeLayout toolbar_back;
    private ProgressBar pb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public void getIntentData(){
        Intent intent = this.getIntent();
        // getExtras() returns null if the starting intent carries no extras at all, so callers
        // must always attach some.
        referenceUrl = intent.getExtras().getString("webUrl");
        title = intent.getExtras().getString("TITLE");
        bitmap = intent.getExtras().getParcelable("bitmap");
        canShare = intent.getExtras().getBoolean("canShare");
        // Unchecked cast: the sender must put a HashMap<String, String> under "header".
        header = (HashMap<String, String>) intent.getExtras().getSerializable("header");
    }

    @Override
    public void findViews() {
        super.findViews();
        Log.e("webview","findViews: ");
        // Has to run first, because canShare, title, referenceUrl and header are all read further
        // down in this method.
        getIntentData();
        if (canShare) {
                toolbar.inflateMenu(R.menu.menu_magazine);
        }

        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(title);
        pb = (ProgressBar) findViewById(R.id.pb);
        // WebChromeClient reports progress as 0 to 100, so the bar is scaled to match.
        pb.setMax(100);

        mWebView = (WebView) findViewById(R.id.webView);
        initSettings();

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // Once progress reaches 100 the bar is hidden, and nothing here makes it visible
                // again.
                if(newProgress == 100){
                    pb.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links with this prefix are not loaded in the page. An ACTION_VIEW intent hands
                // them to whichever app handles the scheme, this screen finishes, and returning
                // true marks the URL as handled.
                if(url.startsWith("weixin://wap/pay?")){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                    return true;
                }

                // Every other URL gets the default handling.
                return super.shouldOverrideUrlLoading(webView,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        // With a header map, the two-argument loadUrl sends those headers with the first request.
        if (header != null) {
            mWebView.loadUrl(referenceUrl, header);
        } else {
            mWebView.loadUrl(referenceUrl);
        }

        toolbar_back = (RelativeLayout)findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSettings() {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);

        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        // 设置可以运行JS
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void onStop() {
        // Pauses the web view once the activity is no longer visible.
        mWebView.onPause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the base class tears down the activity.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Detaches every view from the window before finishing; this runs on each finish call,
        // including the back button and the pay redirect.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("webview","onCreateOptionsMenu: ");
        // Adds the share item only when the "canShare" extra was true.
        if (canShare) {
            getMenuInflater().inflate(R.menu.menu_magazine, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar is passed as the anchor view for the share menu.
        if (id == R.id.action_share) {
            onShareClick(toolbar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onShareClick(View view) {
        // Two checks run in order, app installed and then API supported; each failure shows a long
        // toast and stops before any menu appears.
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        }

        if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }


        final WechatShareMenu menu = new WechatShareMenu(this, WechatShareMenu.getLayoutView(this), view);
        // 0: share to a WeChat chat
        menu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmap is null when the intent carried no "bitmap" extra; either branch shares
                // the same url and title with scene 0.
                if (bitmap != null) {
                    WxApiHelper.shareWebPage(0, referenceUrl, title, bitmap);
                } else {
                    WxApiHelper.shareWebPage(0, referenceUrl, title, null);
                }
            }
        });
        // 1: share to WeChat moments
        menu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    WxApiHelper.shareWebPage(1, referenceUrl, title, bitmap);
                } else {
                    WxApiHelper.shareWebPage(1, referenceUrl, title, null);
                }
            }
        });
        menu.show();
    }

}
