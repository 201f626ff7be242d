/*
 * Shows a centered popup that confirms buying an album, showing the album's cover, quality badge,
 * prices and the user's coin balance. The two-argument constructor inflates the layout and wires
 * the clicks. The other constructors then fill in the album, either from a supplied AlbumDetail or
 * from a network request, and ask the server for the wallet balance. The albumDetail, balance and
 * balanceLoaded fields are set by those async callbacks and read when a buy button is clicked. A
 * buy click either opens recharge or posts the purchase. A successful purchase sends a broadcast
 * and then fetches data for a follow-up BoughtSuccessPopupWindow.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.BoughtSuccessResult;
import com.lannero.music.bean.streammealinfo.Resultcode;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.NumberFormatUtil;

import java.util.Map;

import okhttp3.Call;

/**
 * 支付确认PopWindow
 */
public class PayConfirmPopupWindow extends PopupWindow {
    private static final String TAG = "PayConfirmPopupWindow";
    private View parentView;
    private Activity activity;
    private TextView tv_price;
    private ImageView iv_quality_logo;
    private TextView tv_vip_price;
    private View rl_buy_now;
    private View rl_open_vip;
    private View iv_close;
    private ImageView iv_album_cover;
    private View ll_button_group;
    private View rl_buy_now_long;
    private TextView tv_statement;
    /**
     * Wallet balance in coins, meaningful only once balanceLoaded is true.
     */
    private float balance;
    private int y;
    private View rl_min_price_tag;
    private View ll_original_price;
    private TextView tv_prime_price;
    /**
     * Album being bought; stays null until it is passed in or loadAlbumDetail's response arrives,
     * and buy clicks are ignored while it is null.
     */
    private AlbumDetail albumDetail;
    private AuditionListener auditionListener;
    /**
     * Set only by a successful wallet response; while false, a buy click just closes the popup
     * without paying or opening recharge.
     */
    private boolean balanceLoaded;
    private View iv_audition;

    /**
     * @param albumDetail 专辑详情
     */
    public PayConfirmPopupWindow(View parentView, Activity activity, AlbumDetail albumDetail, Bitmap cover, AuditionListener auditionListener) {
        // Must run first so every view field is bound before the cover and price views are filled
        // below.
        this(parentView, activity);
        // A cover bitmap the caller already has is shown directly; otherwise the big image URL is
        // loaded with a default placeholder.
        if (cover != null) {
            iv_album_cover.setImageBitmap(cover);
        } else {
            PicassoHelper.with().load(albumDetail.getBigimg())
                    .placeholder(R.drawable.album_cover_default).into(iv_album_cover);
        }
        this.albumDetail = albumDetail;
        updateAlbumInfo(albumDetail);
        // Without a listener the audition button is hidden, since tapping it would have nobody to
        // notify.
        if (auditionListener != null) {
            this.auditionListener = auditionListener;
        }else{
            iv_audition.setVisibility(View.GONE );
        }
        checkWalletInfo(albumDetail.getId());

    }

    /**
     * @param albumId    专辑id
     */
    public PayConfirmPopupWindow(View parentView, Activity activity, long albumId, AuditionListener auditionListener) {
        // Album data arrives asynchronously here, so the price views keep their layout defaults
        // until loadAlbumDetail's response fills them.
        this(parentView, activity);
        loadAlbumDetail(albumId);
        checkWalletInfo(albumId);
        this.auditionListener = auditionListener;
    }


    /**
     * @param albumId    专辑id
     */
    public PayConfirmPopupWindow(View parentView, Activity activity, long albumId) {
        this(parentView, activity);
        loadAlbumDetail(albumId);
        checkWalletInfo(albumId);
        // This variant has no audition callback, so the audition button is removed from the
        // layout.
        iv_audition.setVisibility(View.GONE);

    }
    private void loadAlbumDetail(long albumId) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumDetailUri(albumId), "getAlbumDetailRequest" + albumId, new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            // On failure nothing is shown and albumDetail stays null, so the buy buttons do
            // nothing.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, AlbumDetail response) {
                // Stored so BuyClickListener can read the id and price later.
                albumDetail = response;
                updateAlbumInfo(response);
                PicassoHelper.with().load(response.getBigimg())
                        .placeholder(R.drawable.album_cover_default).into(iv_album_cover);
            }
        });
    }

    private void updateAlbumInfo(AlbumDetail response) {
        // Only the exact string "24" picks the 24-bit badge; any other depth string shows the
        // 16-bit badge.
        if (response.getBitDepth().equals("24")) {
            iv_quality_logo.setImageResource(R.drawable.alert_24bit_logo);
        } else {
            iv_quality_logo.setImageResource(R.drawable.alert_16bit_logo);
        }
        tv_price.setText(NumberFormatUtil.doubleToPoint2Number(response.getPrice()));
        tv_vip_price.setText(NumberFormatUtil.doubleToPoint2Number(response.getMinPrice()));
        tv_prime_price.setText(String.format("原价￥%s", NumberFormatUtil.doubleToPoint2Number(response.getPrimePrice())));
        // VIP users get one long buy button priced against the prime price; other users get the
        // button group priced against the min (VIP) price.
        if (DataManager.getInstance().getBoolean("isVip", false)) {
            ll_button_group.setVisibility(View.INVISIBLE);
            rl_buy_now_long.setVisibility(View.VISIBLE);
            // Example: VIP with price 20.00 and prime price 30.00 hides the min-price tag and
            // shows "原价￥30.00"; if both are 30.00, the tag is removed from the layout and the
            // prime text is hidden.
            if(response.getPrice() == response.getPrimePrice()) {
                rl_min_price_tag.setVisibility(View.GONE);
                tv_prime_price.setVisibility(View.INVISIBLE);
            } else {
                rl_min_price_tag.setVisibility(View.INVISIBLE);
                tv_prime_price.setVisibility(View.VISIBLE);
            }
        } else {
            ll_button_group.setVisibility(View.VISIBLE);
            rl_buy_now_long.setVisibility(View.INVISIBLE);
            // Example: non-VIP with price 30.00 and min price 20.00 shows the min-price tag; with
            // equal prices the tag is removed and the prime price stays hidden.
            if(response.getPrice() == response.getMinPrice()) {
                rl_min_price_tag.setVisibility(View.GONE);
                tv_prime_price.setVisibility(View.INVISIBLE);
            } else {
                rl_min_price_tag.setVisibility(View.VISIBLE);
                tv_prime_price.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 获取钱包余额并显示购买说明
     */
    private void checkWalletInfo(long albumId) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getWalletInfoUrl(), "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "payByHiFiBi : code = " + id);
            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                balanceLoaded = true;
                balance = response.getCount();
                // %.2f rounds to two decimals, so a balance of 12.5 shows as 12.50 in red inside
                // the HTML statement.
                String text = String.format("应唱片公司要求需购买专辑后可免费下载畅享<br/>仅支持嗨贝支付，余额<font color='red'>%.2f</font>(￥1=1嗨贝)", balance);
                tv_statement.setText(Html.fromHtml(text));
            }
        });
    }

    private void payByHiFiBi(long albumId) {
        String url = HttpHelper.getBuyAlbumOrMusicByHifibiUrl(albumId);
        // Post parameters come from Config for this album id; the request tag includes the id.
        Map<String, String> params = Config.getBuyAlbumOrSingleByHifibiPostParams(albumId);
        OkHttpClientManager.gsonDFPostRequest(url, "BuyAlbumOrMusicByHifibi" + albumId, params, new OkHttpClientManager.GsonResultCallback<Resultcode>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "payByHiFiBi : code = " + id);
            }

            @Override
            public void onResponse(Call call, Resultcode response) {
                // canDownload() is treated as a successful purchase: the user is told, listeners
                // are asked to reload VIP info, and the success popup is fetched.
                if (response.canDownload()) {
                    ToastHelper.getInstance().showShortToast("购买成功");
                    BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadVIPInfo");
                    popupBoughtSuccessWindow();
                } else {
                    response.getRealCode();
                    // On failure the server's message text is shown as the toast.
                    ToastHelper.getInstance().showShortToast(response.getRealResult());
                }

            }
        });
    }

    private void popupBoughtSuccessWindow() {
        // The success popup is built only from this response; if the request fails, no success
        // popup appears.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getCustomerServiceUrl(), "CustomerService", new OkHttpClientManager.GsonResultCallback<BoughtSuccessResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, BoughtSuccessResult response) {
                BoughtSuccessPopupWindow popupWindow = new BoughtSuccessPopupWindow(parentView, activity, response);
                popupWindow.show();
            }
        });
    }

    public PayConfirmPopupWindow(View parentView, Activity activity) {
        this.activity = activity;
        this.parentView = parentView;
        // Inflated with no parent, so sizing comes from the WRAP_CONTENT width and height set
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_buy_information_confirm, null);
        setContentView(view);
        iv_quality_logo = view.findViewById(R.id.iv_quality_logo);
        tv_price = view.findViewById(R.id.tv_price);
        tv_vip_price = view.findViewById(R.id.tv_vip_price);
        rl_buy_now = view.findViewById(R.id.rl_buy_now);
        rl_open_vip = view.findViewById(R.id.rl_open_vip);
        iv_close = view.findViewById(R.id.iv_close);
        iv_album_cover = view.findViewById(R.id.iv_album_cover);
        ll_button_group = view.findViewById(R.id.ll_button_group);
        rl_buy_now_long = view.findViewById(R.id.rl_buy_now_long);
        tv_statement = view.findViewById(R.id.tv_statement);
        ll_original_price = view.findViewById(R.id.ll_original_price);
        rl_min_price_tag = view.findViewById(R.id.rl_min_price_tag);
        tv_prime_price = view.findViewById(R.id.tv_prime_price);
        iv_audition = view.findViewById(R.id.iv_audition);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        rl_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ToastHelper.getInstance().showShortToast("rl_buy_now");
            }
        });
        rl_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ToastHelper.getInstance().showShortToast("rl_open_vip");
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rl_buy_now_long.setOnClickListener(new BuyClickListener());
        rl_buy_now.setOnClickListener(new BuyClickListener());
        rl_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startVipWebViewActivity(activity, true);
                dismiss();
            }
        });
        // Sets the isHighQuality flag before notifying the listener, so the listener can read it;
        // the flag is set and the popup closes even when no listener is present.
        iv_audition.setOnClickListener(view1 -> {
            DataManager.getInstance().putBoolean("isHighQuality", true);
            if (auditionListener != null) {
                auditionListener.onAuditionClick();
            }
            dismiss();
        });
    }

    /**
     * 购买点击事件
     */
    class BuyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (albumDetail != null) {
                if (balanceLoaded) {
                    // Example: balance 12.50 and price 20.00 opens recharge with 12.50; a balance
                    // of 20.00 or more posts the purchase.
                    if (balance < albumDetail.getPrice()) {
                        UIHelper.startWalletRechargeActivity(activity, balance);
                    } else {
                        payByHiFiBi(albumDetail.getId());
                    }
                    // The balance is saved under "CB" whichever branch was taken, but only when it
                    // was actually loaded.
                    DataManager.getInstance().putFloat("CB", balance);
                }
                // Closes the popup whenever an album is present, even if the balance has not
                // arrived yet.
                dismiss();
            }
        }
    }

    /**
     * 显示popWindow
     */
    public void show() {
        initNavigationBarIfHas();
        // A transparent background together with outside-touchable and focusable lets taps outside
        // the popup, and the back key, dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(android.R.style.Animation_Toast);
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        /**
         * 7.0 兼容改造
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initNavigationBarIfHas() {
        // Navigation bar height is looked up only on KitKat and later when the device has a bar;
        // otherwise y keeps its previous value, initially 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(activity)) {
                y = NavigationBarUtil.getNavigationBarHeight(activity);
            }
        }
    }

    /**
     * Implemented by callers that want to react when the audition button is tapped.
     */
    public interface AuditionListener {
        void onAuditionClick();
    }
}
