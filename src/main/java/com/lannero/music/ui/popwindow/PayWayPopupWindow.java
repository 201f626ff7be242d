/*
 * Shows a bottom-anchored popup with an item's price and lets the user pick a payment route, then
 * starts that route. Each public constructor fills the shared layout for one kind of item: an
 * AlbumDetail gets only the balance route, while RMusic, AbstractProduct and Product get the Wx
 * and Ali routes. The buy* helpers first record in DataManager what is being bought, under
 * "checkFor" and, for albums, "justBuyAlbumId". Then payByWxPay or payByAlipay fetch an order from
 * the server and open a page to complete it. The check* methods compare fresh server data with
 * values cached in DataManager to tell whether a purchase has taken effect; they dismiss
 * progressDialog, so initPd must run first.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.coin.Product;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.BoughtSuccessResult;
import com.lannero.music.bean.online.DfimAliPayResult;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.WxWebPayResult;
import com.lannero.music.bean.streammealinfo.AbstractProduct;
import com.lannero.music.bean.streammealinfo.DownloadMealInfo;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.ALiH5PayActivity;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.NumberFormatUtil;
import com.lannero.music.util.SignaturGenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import okhttp3.Call;

public class PayWayPopupWindow extends PopupWindow {
    private static final String TAG = PayWayPopupWindow.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: each constructor overwrites it, and show and
     * popupBoughtSuccessWindow anchor to whichever view was stored last.
     */
    public static View parentView;
    private Activity activity;

    private View iv_wx_pay;
    private View iv_ali_pay;
    private View iv_hifibi_pay;
    private TextView tv_price;
    /**
     * Number of replies still pending in checkVipOrZengliangbao, which fires two requests. Each
     * callback decrements it, and the reply that brings it to 0 dismisses the dialog and sets it
     * back to 2. Example: the download reply arrives first (2 -> 1, no final action), then the
     * monthly reply arrives (1 -> 0, alert shown, reset to 2).
     */
    private int count=2;
    private ProgressDialog progressDialog;
    /**
     * Vertical offset passed to showAtLocation. It stays 0 unless initNavigationBarIfHas finds a
     * navigation bar, in which case it holds that bar's height.
     */
    private int yOffset;


    /**
     * Base constructor: it inflates the layout and looks up the views but attaches no listeners
     * and sets no price. The overloads below call this(...) and then configure the routes.
     */
    public PayWayPopupWindow(View parentView, Activity context) {
        this.activity = context;
        PayWayPopupWindow.parentView = parentView;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_pay_way, null);
        iv_wx_pay = view.findViewById(R.id.iv_wx_pay);
        iv_ali_pay = view.findViewById(R.id.iv_ali_pay);
        iv_hifibi_pay = view.findViewById(R.id.iv_hifibi_pay);
        tv_price = view.findViewById(R.id.tv_price);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fetches customer-service info and, on success, shows a BoughtSuccessPopupWindow anchored on
     * the static parentView. onError is empty, so a failed request shows nothing.
     */
    private void popupBoughtSuccessWindow(){
        String url = HttpHelper.getCustomerServiceUrl();
        OkHttpClientManager.gsonDFGetRequest(url, "CustomerService", new OkHttpClientManager.GsonResultCallback<BoughtSuccessResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(Call call, BoughtSuccessResult response) {
                BoughtSuccessPopupWindow boughtSuccessPopupWindow= new BoughtSuccessPopupWindow(parentView,activity,response);
                boughtSuccessPopupWindow.show();
            }
        });
    }

    /**
     * Creates and shows the spinner that the check* methods later dismiss. Back can cancel it, but
     * a touch outside cannot.
     */
    private void initPd() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("支付成功,请稍等...");
        progressDialog.show();
    }
    /**
     * Reloads the wallet and compares its count with the balance cached under "CB", which
     * payByHiFiBi writes. A larger server value means the top-up arrived. Example: cached 10 and
     * server 30 gives the success toast; cached 10 and server 10 gives the delay alert. With no
     * cached value the default 0 applies, so any positive count counts as success.
     */
    private void checkCoin(){
        String url=HttpHelper.getWalletInfoUrl();
        Log.e("xxa", "loadData: "+url );
        OkHttpClientManager.gsonDFGetRequest(url, "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: " );
                ToastHelper.getInstance().showShortToast("网络错误");
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                progressDialog.dismiss();
                float coin= DataManager.getInstance().getFloat("CB",0);
                if(response.getCount()>coin){
                    ToastHelper.getInstance().showShortToast("购买成功");
                }else{
                    new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("购买嗨贝最迟将在30分钟内生效，请稍候").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });
    }
    /**
     * Searches the bought-items list for the album id that the buy24bitAlbum* helpers saved under
     * "justBuyAlbumId". If the id is missing, the default 0 is used.
     */
    private void checkBoughtAlbum(){
        String url= HttpHelper.getBuyInfoRecordUrl();
        Log.e("xxa", "buyInfoUrl: "+url);
        OkHttpClientManager.gsonDFGetRequest(url, "getBuyInfoRecord", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("网络错误");
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                progressDialog.dismiss();
                long id=DataManager.getInstance().getLong("justBuyAlbumId",0);
                for (BoughtItemInfo boughtItemInfo:response) {
                    if(boughtItemInfo.getAlbumId()==id){
                        ToastHelper.getInstance().showShortToast("《"+boughtItemInfo.getName()+"》购买成功");
                        // On a match it broadcasts a reload of the VIP info, and the return skips
                        // the delay alert below; an empty list or no match falls through to that
                        // alert.
                        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadVIPInfo");
                        return;
                    }
                }
                new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("购买专辑最迟将在30分钟内生效，请稍候").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
    }

    /**
     * Fires two independent requests, one for the download meal and one for the monthly VIP meal.
     * Each compares a remaining amount with a cached value, "DownloadLeftCount" or "VIPLeftDay".
     * An increase counts as success and ends that branch early; otherwise whichever reply brings
     * count to 0 shows the delay alert.
     */
    private void checkVipOrZengliangbao() {
        String downloadProductPath = Config.GET_MONTHLY_DOWNLOADPRODUCT;
        TreeMap<String, String> downloadParams = Config.getUserMealParams();
        String downloadApikey = HttpHelper.getApikey();
        // The URL is signed by SignaturGenUtil using the parameters from Config and the device key
        // obtained from the api key.
        String downLoadUrl=SignaturGenUtil.createurl(downloadProductPath,downloadParams,SignaturGenUtil.getAndSetDeviceKey(downloadApikey));
        OkHttpClientManager.getInstance().gsonDFGetRequest(downLoadUrl, "DOWNLOADPRODUCT", new OkHttpClientManager.GsonResultCallback<DownloadMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                count--;
                ToastHelper.getInstance().showShortToast("网络错误" + e.getMessage());
                if(count==0){
                    progressDialog.dismiss();
                    UIHelper.startVIPInfoActivity(activity);
                    count=2;
                }
            }
            @Override
            public void onResponse(Call call, DownloadMealInfo downLoadsInfo) {
                count--;
                final int countDownLoad =downLoadsInfo.getLeftCount();
                // Compares the remaining download count with the cached one. Example: cached 3 and
                // server 13 means the package applied, so the toast shows and the VIP info screen
                // opens.
                if (countDownLoad > DataManager.getInstance().getInt("DownloadLeftCount", 0)) {
                    ToastHelper.getInstance().showShortToast("下载包已生效!");
                    progressDialog.dismiss();
                    UIHelper.startVIPInfoActivity(activity);
                    return;
                }
                if(count==0){
                    progressDialog.dismiss();
                    new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("套餐最迟将在30分钟内生效，请留意剩余数目").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only on this branch is the VIP info screen opened after the alert;
                            // the monthly alert's button does nothing.
                            UIHelper.startVIPInfoActivity(activity);
                        }
                    }).show();
                    count=2;
                }
            }
        });
        String monthlyProductPath = Config.GET_NEW_MONTHLY_PRODUCT;
        TreeMap<String, String> monthlyParams = Config.getMonthlyMealParams();
        String monthlyApikey = HttpHelper.getApikey();
        String vipUrl=SignaturGenUtil.createurl(monthlyProductPath,monthlyParams,SignaturGenUtil.getAndSetDeviceKey(monthlyApikey));
        OkHttpClientManager.gsonDFGetRequest(vipUrl, "MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                count--;
                ToastHelper.getInstance().showShortToast("网络错误" + e.getMessage());
                if(count==0){
                    progressDialog.dismiss();
                    UIHelper.startVIPInfoActivity(activity);
                    count=2;
                }
            }

            @Override
            public void onResponse(Call call, NewStreamMealInfo vipInfo) {

                // Runs on every monthly reply, before the code checks whether the VIP days
                // actually increased.
                popupBoughtSuccessWindow();
                count--;
                // Number of days from the server's current date to the meal's end date. Example:
                // cached "VIPLeftDay" 10 and a server value of 40 counts as success.
                int leftCount= DateUtil.daysBetween(vipInfo.getCurdate(),vipInfo.getEndDate());
                if (leftCount > DataManager.getInstance().getInt("VIPLeftDay", 0)) {
                    ToastHelper.getInstance().showShortToast("VIP套餐已生效!");
                    progressDialog.dismiss();

                    return;
                }
                if(count==0){
                    progressDialog.dismiss();
                    new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("套餐最迟将在30分钟内生效，请留意剩余天数").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    count=2;
                }
            }
        });

    }

    /**
     * Album variant: the Wx and Ali routes are hidden and only the balance route is shown. A click
     * closes the popup (restoring the dim) and then checks the balance.
     */
    public PayWayPopupWindow(View parentView, Activity context, AlbumDetail item) {
        this(parentView, context);
        tv_price.setText(NumberFormatUtil.doubleToPoint2Number(item.getPrice()));
        iv_wx_pay.setVisibility(View.GONE);
        iv_ali_pay.setVisibility(View.GONE);
        iv_hifibi_pay.setVisibility(View.VISIBLE);
        iv_hifibi_pay.setOnClickListener(v -> {
            dismiss();
            payByHiFiBi(item.getName(),item.getPrice(),item.getId());
        });
    }

    /**
     * Loads the wallet and branches on the balance. If the balance is below the price, the
     * recharge screen opens with the current balance; otherwise the trade confirmation screen
     * opens. Example: balance 5 and price 12 leads to the recharge screen. onError is empty, so a
     * failed request does nothing.
     */
    private void payByHiFiBi(String goodsName, float price, long goodsId) {
        String url = HttpHelper.getWalletInfoUrl();
        Log.e(TAG, "loadData: " + url);
        OkHttpClientManager.gsonDFGetRequest(url, "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                if (response.getCount() < price) {
                    UIHelper.startWalletRechargeActivity(activity, response.getCount());
                } else {
                    UIHelper.startConfirmTradeActivity(activity, goodsName, price, goodsId);
                }
                // Caches the balance as "CB" after either branch; checkCoin compares against this
                // value later.
                DataManager.getInstance().putFloat("CB", response.getCount());
            }
        });
    }

    /**
     * RMusic variant: both paid routes are wired, and the balance route is made visible here
     * without a listener.
     */
    public PayWayPopupWindow(View parentView, Activity context, RMusic item) {
        this(parentView, context);
        tv_price.setText(NumberFormatUtil.doubleToPoint2Number(item.getPrice()));
        iv_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A negative support result aborts before "checkFor" or the album id are written,
                // so no purchase is recorded.
                if(WxApiHelper.isWeChatSupport()<0) {
                    return;
                }
                buy24bitAlbumByWxPay(item);
            }
        });
        iv_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy24bitAlbumByAlipay(item);
            }
        });
        iv_hifibi_pay.setVisibility(View.VISIBLE);
    }

    /**
     * Meal variant for AbstractProduct: the Wx and Ali routes record BUYING_VIP_OR_ZENGLIANGBAO,
     * and the balance route is hidden.
     */
    public PayWayPopupWindow(View parentView, Activity context, AbstractProduct product) {
        this(parentView, context);
        tv_price.setText(NumberFormatUtil.doubleToPoint2Number(product.getPrice()));
        iv_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(WxApiHelper.isWeChatSupport()<0) {
                    return;
                }
                buyMealByWxPay(product);
            }
        });
        iv_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                buyMealByAlipay(product);
            }
        });

        iv_hifibi_pay.setVisibility(View.GONE);
    }

    /**
     * Same wiring as the AbstractProduct variant, but because the argument's static type is
     * Product, the Product overloads of buyMealBy* are chosen and they record BUYING_COIN instead.
     */
    public PayWayPopupWindow(View parentView, Activity context, Product product) {
        this(parentView, context);
        tv_price.setText(NumberFormatUtil.doubleToPoint2Number(product.getPrice()));
        iv_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(WxApiHelper.isWeChatSupport()<0) {
                    return;
                }
                buyMealByWxPay(product);
            }
        });
        iv_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                buyMealByAlipay(product);
            }
        });

        iv_hifibi_pay.setVisibility(View.GONE);
    }

    /**
     * Album purchase helpers: they store the BUYING_ALBUM ordinal and the album id before the
     * order request goes out, so both values are in place when checkBoughtAlbum later reads
     * "justBuyAlbumId".
     */
    private void buy24bitAlbumByWxPay(AlbumDetail albumDetail) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_ALBUM.ordinal());
        DataManager.getInstance().putLong("justBuyAlbumId", albumDetail.getId());
        payByWxPay(albumDetail.getProductid());
    }

    private void buy24bitAlbumByAlipay(AlbumDetail albumDetail) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_ALBUM.ordinal());
        DataManager.getInstance().putLong("justBuyAlbumId", albumDetail.getId());
        payByAlipay(albumDetail.getProductid());
    }

    /**
     * The RMusic variants take the album id from getAlbumid rather than from the item's own id.
     */
    private void buy24bitAlbumByAlipay(RMusic rMusic) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_ALBUM.ordinal());
        DataManager.getInstance().putLong("justBuyAlbumId", rMusic.getAlbumid());
        payByAlipay(rMusic.getProductid());
    }

    private void buy24bitAlbumByWxPay(RMusic rMusic) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_ALBUM.ordinal());
        DataManager.getInstance().putLong("justBuyAlbumId", rMusic.getAlbumid());
        payByWxPay(rMusic.getProductid());
    }

    /**
     * Meal purchases write only "checkFor"; "justBuyAlbumId" keeps whatever an earlier album
     * purchase stored.
     */
    private void buyMealByAlipay(AbstractProduct product) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_VIP_OR_ZENGLIANGBAO.ordinal());
        payByAlipay(product.getProductid());
    }

    private void buyMealByWxPay(AbstractProduct product) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_VIP_OR_ZENGLIANGBAO.ordinal());
        payByWxPay(product.getProductid());
    }

    /**
     * Coin purchases record BUYING_COIN and read the id through getProductId.
     */
    private void buyMealByAlipay(Product product) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_COIN.ordinal());
        payByAlipay(product.getProductId());
    }

    private void buyMealByWxPay(Product product) {
        DataManager.getInstance().putInt("checkFor", Status.checkingItem.BUYING_COIN.ordinal());
        payByWxPay(product.getProductId());
    }

    /**
     * Requests an Ali order for the product and passes the returned order info string as the "url"
     * extra to ALiH5PayActivity. onError is empty, so a failed request leaves the user with no
     * feedback.
     */
    private void payByAlipay(long productId) {

        String buy24bitAliPayUrl = HttpHelper.getBuy24bitAliPayUrl(productId);
        OkHttpClientManager.gsonDFGetRequest(buy24bitAliPayUrl, "Buy24bitAliPay", new OkHttpClientManager.GsonResultCallback<DfimAliPayResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, DfimAliPayResult response) {
                String orderInfo = response.getOrderInfo();
                Intent intent = new Intent(activity, ALiH5PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", orderInfo);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Requests a web order, tagging the request with the product id. The reply's URL opens in a
     * web view, and its referer goes in the header map under "Referer". Errors are ignored.
     */
    private void payByWxPay(long productId) {
        String buy24bitWxPayUrl = HttpHelper.getCreateWxWebOrderUrl(String.valueOf(productId));
        Log.e("PayWayPopupWindow", "payByWxPay: "+buy24bitWxPayUrl );
        OkHttpClientManager.gsonDFGetRequest(buy24bitWxPayUrl, "getWxPayParam" + productId, new OkHttpClientManager.GsonResultCallback<WxWebPayResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(Call call, WxWebPayResult response) {
                Log.e("hhhhh", "onResponse: "+response.getUrl());
                HashMap<String,String > params=new HashMap<>();
                params.put("Referer",response.getReferer());
                UIHelper.startWebViewActivity(activity,response.getUrl(), "微信支付", null, false,params);
            }
        });
    }

    /**
     * Computes yOffset first so the popup sits above any navigation bar. It then dims the host
     * window to alpha 0.7, which dismiss restores to 1.0. On versions below N, update() is called
     * once after showing.
     */
    public void show() {
        initNavigationBarIfHas();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_InputMethod);
        //使背景半透明，产生变暗的效果
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }
    }

    /**
     * Restores the host window's alpha before closing. The route clicks call this override, so the
     * dim is cleared on those paths.
     */
    @Override
    public void dismiss() {
        //恢复原来的透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    /**
     * Sets yOffset only on KitKat or later when a navigation bar is present; otherwise yOffset
     * keeps its current value, which is 0 at first.
     */
    public void initNavigationBarIfHas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(activity))
                yOffset = NavigationBarUtil.getNavigationBarHeight(activity);
        }
    }

    /**
     * Checks in order whether Wx is installed, then whether it supports the API, and shows the
     * first failing message, or a plain pay toast if both checks pass.
     */
    private void toastBadWx() {
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
        } else if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
        } else {
            ToastHelper.getInstance().showShortToast("微信支付");
        }
    }

}
