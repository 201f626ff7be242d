/*
 * Shows a web page in a YouzanBrowser under a custom toolbar. onCreate sets up the toolbar, status
 * bar, background and navigation-bar margin, registers the bridge event handlers, then loads the
 * URL passed in the SIGN_URL intent extra. Page titles from the chrome client become the toolbar
 * text. A login request from the page fetches a token over HTTP and syncs it into the browser.
 * Share requests become a plain-text ACTION_SEND intent, and file-chooser requests are started for
 * a result that onActivityResult hands back to the browser. Back presses walk the web history
 * before leaving the activity.
 */
package com.lannero.music.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.NavigationBarUtil;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;
import com.youzan.sdk.web.plugin.YouzanClient;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private View background_layout;
    private YouzanBrowser mYzBrowser;
    private TextView tv_toolbar_title;
    private RelativeLayout toolbar_back;
    private static final String TAG = BaseWebActivity.class.getSimpleName();
    /**
     * Set from the login response and passed to the browser through sync. It stays null until an
     * auth event's request succeeds.
     */
    private YouzanToken token;
    /**
     * Intent extra key whose string value openWebview loads. Callers put the page URL under this
     * key.
     */
    public static final String  SIGN_URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mYzBrowser = (YouzanBrowser) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);

        // initView must run after mYzBrowser is looked up because it installs the chrome client on
        // it. The bridge handlers are subscribed before the first loadUrl in openWebview.
        initView();
        initBridge();
        setupYouzanView(mYzBrowser);
        openWebview();


        // This button finishes the activity directly, skipping the web history that onBackPressed
        // walks first.
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);

        toolbar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseWebActivity.this.finish();
            }
        });
    }

    private void initView(){
        initToolBar();
        StatusBarCompat.compat(this, getResources().getColor(R.color.translucent_white));
        background_layout = findViewById(R.id.background_layout);
        initBackground(background_layout, R.drawable.background);
        initNavigationBarIfHas();
        // Calling super keeps YouzanChromeClient's own handling, and each title the page reports
        // is then copied into the toolbar text view.
        getYzBrowser().setWebChromeClient(new YouzanChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_toolbar_title.setText(title);
            }
        });
    }

    private void openWebview(){
        String url = getIntent().getStringExtra(SIGN_URL);

        // With a missing or empty extra, nothing is loaded and the browser stays blank.
        if(!TextUtils.isEmpty(url)){
            Log.e(TAG, "openWebview: " +url );
            mYzBrowser.loadUrl(url);
        }
    }

    private void initBridge(){

        // Handles share data sent through the JS bridge by building a plain-text send intent for
        // the system to dispatch.
        mYzBrowser.subscribe(new ShareDataEvent() {
            @Override
            public void call(IBridgeEnv iBridgeEnv, GoodsShareModel goodsShareModel) {


                // Description and link are separated by one space, as in the AbsShareEvent
                // handler.
                String str = goodsShareModel.getDesc() + " " + goodsShareModel.getLink();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, str);
                intent.putExtra(Intent.EXTRA_SUBJECT, goodsShareModel.getTitle());
                // FLAG_ACTIVITY_NEW_TASK starts the receiving activity in a new task rather than
                // this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");

                BaseWebActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // pageGoBack returns false when there is no page to go back to; only then does default
        // back handling finish the activity.
        if (!mYzBrowser.pageGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of a file chooser started by the AbsChooserEvent handler back to the
        // browser, matched by requestCode.
        if (mYzBrowser.isReceiveFileForWebView(requestCode, data)) {
            //web资料回传
        }
    }

    public YouzanBrowser getYzBrowser(){
        return mYzBrowser;
    }



    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Below KitKat the toolbar's top margin is reset to 0 by copying its layout params and
        // replacing them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
            layoutParams.topMargin = 0;
            toolbar.setLayoutParams(layoutParams);
        }
        setSupportActionBar(toolbar);
        // The built-in title is hidden because tv_toolbar_title shows the page title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    public void initNavigationBarIfHas() {
        // When a navigation bar is present, the background gets a bottom margin equal to the bar's
        // height so it ends above the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NavigationBarUtil.checkDeviceHasNavigationBar(this)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(background_layout.getLayoutParams());
            layoutParams.bottomMargin = NavigationBarUtil.getNavigationBarHeight(this);
            background_layout.setLayoutParams(layoutParams);
        }
    }

    private void initBackground(View view,int id){
        view.setBackgroundResource(id);
    }

    private void setupYouzanView(final YouzanClient view) {

        // Runs when the page needs a logged-in user: it requests login data, builds a YouzanToken
        // from the JSON reply and syncs it into the same client.
        view.subscribe(new AbsAuthEvent() {
            @Override
            public void call(View view, boolean usePagePVUV) {

                String url = HttpHelper.getYouZanLoginUrl();
                Log.e(TAG, "onCreateView: " + url );

                // The request is tagged "youzanlogin". A reply that is not valid JSON only prints
                // a stack trace, and no token is synced.
                OkHttpClientManager.stringGetRequest(url, "youzanlogin", new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            token = new YouzanToken(object);
                            ((YouzanClient) view).sync(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        view.subscribe(new AbsChooserEvent() {
            @Override
            public void call(View view, Intent intent, int requestCode) throws ActivityNotFoundException {
                // The SDK's requestCode is forwarded unchanged so onActivityResult can hand the
                // result back to the browser.
                BaseWebActivity.this.startActivityForResult(intent, requestCode);
            }
        });

        /** 分享参数*/
        view.subscribe(new AbsShareEvent() {
            @Override
            public void call(View yzWebView, GoodsShareModel data) {

                // Example: desc "A" and link "B" give "A B". A null desc appears as the text
                // "null".
                String str = String.format("%s %s", data.getDesc(), data.getLink());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, str);
                intent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");

                BaseWebActivity.this.startActivity(intent);
            }
        });




    }
}
