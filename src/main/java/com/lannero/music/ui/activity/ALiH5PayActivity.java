/*
 * Hosts an Alipay H5 checkout page in a WebView and, after the SDK reports success, asks the
 * server whether the pending purchase has taken effect. onCreate loads the "url" extra; the
 * WebView client passes each http(s) navigation to PayTask, whose callback posts a result message
 * to mHandler. On success the handler reads the "checkFor" flag from DataManager to choose one of
 * three checks: VIP or download package, album, or coin balance. Each compares fresh server data
 * with a value stored in DataManager and shows either a success toast or a dialog saying the
 * purchase may take up to 30 minutes. The checks share progressDialog, and the VIP check also
 * shares count.
 */
package com.lannero.music.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.app.Status;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.BoughtSuccessResult;
import com.lannero.music.bean.streammealinfo.DownloadMealInfo;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.popwindow.BoughtSuccessPopupWindow;
import com.lannero.music.ui.popwindow.PayWayPopupWindow;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.util.StringUtil1;

import java.util.List;

import okhttp3.Call;

public class ALiH5PayActivity extends Activity {
    private static final String TAG = ALiH5PayActivity.class.getSimpleName();
    private WebView mWebView;
    /**
     * Message codes for mHandler; the PayTask callback posts SDK_PAY_SUCCESS and SDK_PAY_FAIL.
     */
    private static final int SDK_PAY_SUCCESS = 1;
    private static final int SDK_PAY_FAIL = 2;
    private static final int FINISH = 3;
    private ProgressDialog progressDialog;
    /**
     * Counts outstanding responses for the two requests that checkVipOrZengliangbao sends
     * together. Each callback decrements it, and the one that brings it to 0 does the final
     * handling. The error path and the "not yet" dialog path then reset it to 2.
     */
    private int count = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing or unreadable extras end the activity before any view is built, which leaves
        // mWebView null; onDestroy checks for that case.
        Bundle extras;
        try {
            extras = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }
        if (extras == null) {
            finish();
            return;
        }

        String url;
        try {
            url = extras.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }

        // requestWindowFeature has to come before setContentView, because the platform rejects
        // feature requests once content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LinearLayout layout = new LinearLayout(this
                .getApplicationContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(layout, layoutParam);
        mWebView = new WebView(this.getApplicationContext());

        // The same params object is reused; with weight 1 the WebView fills the vertical layout.
        layoutParam.weight = 1;
        mWebView.setVisibility(View.VISIBLE);
        layout.addView(mWebView, layoutParam);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVerticalScrollbarOverlay(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and closes the activity only when there is no earlier
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that constructs the
     * activity, the main thread; the pay callback reaches the UI only by posting messages here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_SUCCESS:
                    // The spinner stays up until a check's callback dismisses it, and finish() is
                    // called right after the check starts, before its network replies arrive.
                    initPd();
                    ToastHelper.getInstance().showShortToast("支付成功");
                    // "checkFor" (default 1) is matched against Status.checkingItem ordinals. If
                    // it matches none of the three, only the spinner appears and the activity
                    // stays open.
                    if (DataManager.getInstance().getInt("checkFor", 1) == Status.checkingItem.BUYING_VIP_OR_ZENGLIANGBAO.ordinal()) {
                        checkVipOrZengliangbao();
                        finish();
                    } else if (DataManager.getInstance().getInt("checkFor", 1) == Status.checkingItem.BUYING_ALBUM.ordinal()) {
                        checkBoughtAlbum();
                        popupBoughtSuccessWindow();
                        finish();
                    } else if (DataManager.getInstance().getInt("checkFor", 1) == Status.checkingItem.BUYING_COIN.ordinal()) {
                        checkCoin();
                        finish();
                    }
                    break;
                case SDK_PAY_FAIL:
                    ToastHelper.getInstance().showShortToast("支付失败");
                    break;
                case FINISH:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates a new spinner for each success message; back can cancel it but an outside touch
     * cannot. The field holds only the latest one, which the check callbacks dismiss.
     */
    private void initPd() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("支付成功,请稍等...");
        progressDialog.show();
    }

    private void checkVipOrZengliangbao() {
        // Sends two requests back to back, one for download-package status and one for monthly VIP
        // status. Their callbacks can arrive in either order and coordinate only through count.
        String url = SignaturGenUtil.createurl(Config.GET_MONTHLY_DOWNLOADPRODUCT, Config.getUserMealParams(), SignaturGenUtil.getAndSetDeviceKey(HttpHelper.getApikey()));

        OkHttpClientManager.getInstance().gsonDFGetRequest(url, "DOWNLOADPRODUCT"
                , new OkHttpClientManager.GsonResultCallback<DownloadMealInfo>() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        // A failed request still lowers count, so the other callback can still
                        // finish the sequence; if this is the last one, the VIP info screen opens.
                        count--;
                        ToastHelper.getInstance().showShortToast("网络错误" + e.getMessage());

                        if (count == 0) {
                            progressDialog.dismiss();
                            UIHelper.startVIPInfoActivity(ALiH5PayActivity.this);
                            count = 2;
                        }
                    }

                    @Override
                    public void onResponse(Call call, DownloadMealInfo response) {
                        count--;
                        // A left count above the one stored under "DownloadLeftCount" (default 0)
                        // is treated as the package having taken effect. This branch dismisses the
                        // spinner and opens VIP info without waiting for the other reply and
                        // without resetting count.
                        if (response.getLeftCount() > DataManager.getInstance().getInt("DownloadLeftCount", 0)) {
                            ToastHelper.getInstance().showShortToast("下载包已生效!");
                            progressDialog.dismiss();
                            UIHelper.startVIPInfoActivity(ALiH5PayActivity.this);
                        } else if (count == 0) {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(ALiH5PayActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("套餐最迟将在30分钟内生效，请留意剩余数目")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            UIHelper.startVIPInfoActivity(ALiH5PayActivity.this);
                                        }
                                    }).show();
                            count = 2;
                        }
                    }
                });
        String url1 = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(), SignaturGenUtil.getAndSetDeviceKey(HttpHelper.getApikey()));
        OkHttpClientManager.gsonDFGetRequest(url1, "MONTHLY_PRODUCT"
                , new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        count--;
                        ToastHelper.getInstance().showShortToast("网络错误" + e.getMessage());

                        if (count == 0) {
                            progressDialog.dismiss();
                            UIHelper.startVIPInfoActivity(ALiH5PayActivity.this);
                            count = 2;
                        }
                    }

                    @Override
                    public void onResponse(Call call, NewStreamMealInfo response) {
                        // The success popup request is sent on every monthly-status reply, before
                        // the day comparison and whatever its result.
                        popupBoughtSuccessWindow();
                        count--;
                        // Counts the days from the server's current date to the VIP end date and
                        // compares them with the stored "VIPLeftDay" (default 0); more days counts
                        // as success. Unlike the download branch, this dialog's OK button does
                        // nothing more.
                        if (DateUtil.daysBetween(response.getCurdate(), response.getEndDate()) > DataManager.getInstance().getInt("VIPLeftDay", 0)) {
                            ToastHelper.getInstance().showShortToast("VIP套餐已生效!");
                            progressDialog.dismiss();
                        } else if (count == 0) {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(ALiH5PayActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("套餐最迟将在30分钟内生效，请留意剩余天数")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                            count = 2;
                        }
                    }
                });
    }

    private void checkBoughtAlbum() {
        String buyInfoUrl = HttpHelper.getBuyInfoRecordUrl();
        Log.e("xxa", "buyInfoUrl: " + buyInfoUrl);

        OkHttpClientManager.gsonDFGetRequest(buyInfoUrl, "getBuyInfoRecord",
                new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("网络错误");
                        // The spinner is dismissed on both the failure and the reply path of the
                        // album check.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, List<BoughtItemInfo> response) {
                        progressDialog.dismiss();
                        boolean find = false;
                        // Looks up the album id saved under "justBuyAlbumId" (default 0) in the
                        // purchase list. The first match shows a toast with its name and
                        // broadcasts the loadVIPInfo action; an empty list or no match leads to
                        // the 30-minute dialog.
                        long justBuyId = DataManager.getInstance().getLong("justBuyAlbumId", 0);
                        for (BoughtItemInfo boughtItemInfo : response) {
                            if (boughtItemInfo.getAlbumId() == justBuyId) {
                                find = true;
                                String title = "《" + boughtItemInfo.getName() + "》购买成功";
                                ToastHelper.getInstance().showShortToast(title);
                                BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadVIPInfo");
                                break;
                            }
                        }
                        if (!find) {
                            new AlertDialog.Builder(ALiH5PayActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("购买专辑最迟将在30分钟内生效，请稍候")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    }
                });
    }

    /**
     * Fetches customer-service details and shows BoughtSuccessPopupWindow, anchored on the static
     * PayWayPopupWindow.parentView; a failed request shows nothing.
     */
    private void popupBoughtSuccessWindow() {
        String serviceInfoUrl = HttpHelper.getCustomerServiceUrl();
        OkHttpClientManager.gsonDFGetRequest(serviceInfoUrl, "CustomerService", new OkHttpClientManager.GsonResultCallback<BoughtSuccessResult>() {
            @Override
            public void onError(Call request, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, BoughtSuccessResult response) {
                new BoughtSuccessPopupWindow(PayWayPopupWindow.parentView,ALiH5PayActivity.this, response).show();
            }
        });
    }

    private void checkCoin() {
        String walletInfoUrl = HttpHelper.getWalletInfoUrl();
        Log.e("xxa", "loadData: " + walletInfoUrl);

        OkHttpClientManager.gsonDFGetRequest(walletInfoUrl, "walletInfo",
                new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        Log.e(TAG, "onError: ");
                        ToastHelper.getInstance().showShortToast("网络错误");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, WalletInfo response) {
                        progressDialog.dismiss();
                        // Compares the wallet count with the float stored under "CB" (default 0);
                        // only a strictly larger count is reported as a successful purchase.
                        float ComeBaccount = DataManager.getInstance().getFloat("CB", 0);
                        if (response.getCount() > ComeBaccount) {
                            String title = "购买成功";
                            ToastHelper.getInstance().showShortToast(title);
                        } else {
                            new AlertDialog.Builder(ALiH5PayActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("购买嗨贝最迟将在30分钟内生效，请稍候")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is null when onCreate ended early for missing extras. Child views are removed
        // before destroy(), and any throwable from destroy() is swallowed so the field is still
        // cleared.
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {

            }
            mWebView = null;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that does not start with "http" is consumed here and never loaded, for
            // example a custom-scheme link; the "http" test already covers "https".
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }

            // PayTask checks the URL. When it intercepts the URL it handles the payment and
            // reports through the callback; otherwise the page is loaded below.
            final PayTask task = new PayTask(ALiH5PayActivity.this);
            boolean isIntercepted = task.payInterceptorWithUrl(url, true,
                    new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            Log.i("xxcvb", "H5PayResultModel-->" + result.getResultCode() + " , " + result.getReturnUrl());
                            final String code = result.getResultCode();
                            if (!StringUtil1.isEmpty(code)) {
                                // Only result code "9000" counts as success and is posted after a
                                // 3-second delay. "4000", any other code and an empty code all
                                // post SDK_PAY_FAIL.
                                if (TextUtils.equals(code, "9000")) {
                                    mHandler.sendEmptyMessageDelayed(SDK_PAY_SUCCESS, 3000);
                                } else if (TextUtils.equals(code, "4000")) {
                                    mHandler.sendEmptyMessage(SDK_PAY_FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(SDK_PAY_FAIL);
                                }
                            } else {
                                mHandler.sendEmptyMessage(SDK_PAY_FAIL);
                            }
                        }
                    });

            if (!isIntercepted) {
                view.loadUrl(url);
            }
            // Returns true in every case so the WebView never loads the URL by itself; pages that
            // are not intercepted load through the explicit loadUrl above.
            return true;
        }
    }
}
