/*
 * Hosts a JavaScript-bridged web page that sells either VIP plans or download packages, chosen by
 * a boolean intent extra. findViews reads that extra, configures the web view, and then fetches
 * product data from the matching endpoint. On success it loads the matching page, pushes the raw
 * JSON to the page through a bridge handler, and registers the handler the page calls when a
 * product is tapped. That handler matches the page's product id against the parsed list and opens
 * the payment popup with the matching item.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.streammealinfo.DownloadMealInfo;
import com.lannero.music.bean.streammealinfo.DownloadSet;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.bean.streammealinfo.StreamMealInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.popwindow.PayWayPopupWindow;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.AbstractMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VipWebViewActivity extends TranslucentStatusBarActivity {
    private static final String TAG = VipWebViewActivity.class.getSimpleName();

    /**
     * Intent extra key for the mode. true selects VIP products, false selects the download
     * package; an absent extra means true.
     */
    public static final String VIP_OR_ZENGLIANGBAO = "VipOrZengliangbao"; //true是vip,false是增量包

    private BridgeWebView mWebView;

    private RelativeLayout toolbar_back;
    private View background_layout;

    private TextView tv_toolbar_title;

    private ProgressBar pb;

    /**
     * Replaced in getIntentData before findViews picks the endpoint and page.
     */
    private boolean VipOrZengliangbao = true;

    /**
     * Product-data endpoint that findViews sets for the chosen mode.
     */
    private String dataUrl; //数据的url
    /**
     * Page URL that findViews sets for the chosen mode and loads once the data arrives.
     */
    private String referenceUrl; // 链接的url
    private String vipUrl = "https://www.vendor.example/activity/ios/vip/index.html";
    private String zengliagbaoUrl = "https://www.vendor.example/activity/ios/vip/index1.html";
    private String title; // 标题的名字

    @Override
    public void findViews() {
        super.findViews();

        // Must run before the mode check further down, which reads the value set here.
        getIntentData();

        background_layout = findViewById(R.id.background_layout);
        background_layout.setBackgroundResource(R.drawable.background_red);
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(title);

        toolbar.inflateMenu(R.menu.menu_magazine);

        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setMax(100);

        mWebView = (BridgeWebView)findViewById(R.id.webView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Together with the transparent colour, this lets the red background layout show through
        // while the page loads.
        mWebView.getBackground().setAlpha(0);
        initSettings();
        // The bridge's own client subclass, which the jsbridge library relies on to pass messages
        // between the page and Java.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        // Receives page messages sent without a handler name.
        mWebView.setDefaultHandler(new myHadlerCallBack());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {

                // Progress runs 0 to 100. The bar is hidden at 100 and not shown again for later
                // loads.
                pb.setProgress(i);
                if (i == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
        });

        // VIP mode: monthly product data and the VIP page.
        if(VipOrZengliangbao == true){
            referenceUrl = vipUrl;
            dataUrl = HttpHelper.getVipUrl();
            Log.e(TAG, "findViews: " + dataUrl);
            OkHttpClientManager.stringGetRequest(dataUrl, "getVip", new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onError(Call call, Exception e, int code) {

                }

                @Override
                public void onResponse(Call call, String response) {
                    final Gson gson = new Gson();
                    // Parsed here so the purchase handler can look up products by id. The page
                    // itself receives the unparsed string.
                    final NewStreamMealInfo newStreamMealInfo = gson.fromJson(response, NewStreamMealInfo.class);
                    mWebView.loadUrl(referenceUrl);
                    // 把接口返回的数据传给网页
                    mWebView.callHandler("testJavascriptHandler", response, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            ToastHelper.getInstance().showShortToast("testJavascriptHandler" + data);
                        }
                    });
                    // 这里是网页的直接调用（充值时的点击事件）
                    mWebView.registerHandler("testObjcCallback", new BridgeHandler() {
                        @Override
                        public void handler(String data, CallBackFunction function) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String productid = jsonObject.getString("productid");
                                long productid1 = Long.parseLong(productid);
                                List<StreamMealInfo> set = newStreamMealInfo.getNewMonthlySet();
                                StreamMealInfo streamMealInfo1 = null;
                                for (StreamMealInfo streamMealInfo : set) {
                                    if (streamMealInfo.getProductid() == productid1) {
                                        streamMealInfo1 = streamMealInfo;
                                    }
                                }

                                // The popup is anchored to the web view and receives the chosen
                                // plan.
                                PayWayPopupWindow payWayPopupWindow = new PayWayPopupWindow(mWebView, activity, streamMealInfo1);
                                payWayPopupWindow.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }, new AbstractMap.SimpleEntry<String, String>("channel", "new_android"));

        }else{
            // Download-package mode: the same flow using the download endpoint, its page, and
            // DownloadSet entries.
            referenceUrl = zengliagbaoUrl;
            dataUrl = HttpHelper.getZengliangbaoUrl();
            Log.e(TAG, "findViews: " + dataUrl);
            OkHttpClientManager.stringGetRequest(dataUrl, "getVip", new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onError(Call call, Exception e, int code) {

                }

                @Override
                public void onResponse(Call call, String response) {
                    final Gson gson = new Gson();
                    final DownloadMealInfo downloadMealInfo = gson.fromJson(response, DownloadMealInfo.class);
                    mWebView.loadUrl(referenceUrl);
                    // 把接口返回的数据传给网页
                    mWebView.callHandler("testJavascriptHandler", response, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            ToastHelper.getInstance().showShortToast("testJavascriptHandler" + data);
                        }
                    });
                    // 这里是网页的直接调用（充值时的点击事件）
                    mWebView.registerHandler("testObjcCallback", new BridgeHandler() {
                        @Override
                        public void handler(String data, CallBackFunction function) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String productid = jsonObject.getString("productid");
                                long productid1 = Long.parseLong(productid);
                                List<DownloadSet> set = downloadMealInfo.getDownloadSet();
                                DownloadSet downloadSet1 = null;
                                for (DownloadSet downloadSet : set) {
                                    if (downloadSet.getProductid() == productid1) {
                                        downloadSet1 = downloadSet;
                                    }
                                }

                                PayWayPopupWindow payWayPopupWindow = new PayWayPopupWindow(mWebView, activity, downloadSet1);
                                payWayPopupWindow.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }, new AbstractMap.SimpleEntry<String, String>("channel", "new_android"));
        }


        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
   }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_web_view;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Defaults to VIP mode when the extra is missing.
        VipOrZengliangbao = intent.getBooleanExtra(VIP_OR_ZENGLIANGBAO,true);
    }

    private void initSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 启动WebView内置缩放功能
        webSettings.setBuiltInZoomControls(true);
        // Along with wide viewport and overview mode, this fits the page to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        // 解决缩放比例
        webSettings.setLoadWithOverviewMode(true);
        // 支持使用JAVASCRIPT代码
        webSettings.setJavaScriptEnabled(true);
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JavaScript is required for the bridge. Caching is off so the page is fetched fresh on
        // each load, and DOM storage is on for the page's own scripts.
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
        Log.e(TAG, "onDestroy: " );
    }

    @Override
    public void finish() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * Adds nothing to the bridge client, so it behaves exactly like BridgeWebViewClient.
     */
    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }
    }

    /**
     * Ignores the data and shows a placeholder toast only when the page expects a reply.
     */
    class myHadlerCallBack extends DefaultHandler {

        @Override
        public void handler(String data, CallBackFunction function) {
            if (function != null) {
                ToastHelper.getInstance().showShortToast("..." );
            }
        }
    }


}
