/*
 * Confirms buying one item identified by contentId: it shows the goods name and price from the
 * intent, loads the wallet balance, and posts the purchase when the buy button is tapped. initView
 * uses the views and extras, so the base class must have run findViews and processExtraData before
 * it. The purchase callback closes the screen whatever the outcome, opening BuySuccessfulActivity
 * only for result 0.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.ErrorMsg;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NumberFormatUtil;

import java.util.Map;

import okhttp3.Call;

public class ConfirmTradeActivity extends BaseActivity {
    private static final String TAG = ConfirmTradeActivity.class.getSimpleName();
    /**
     * Intent extra keys that callers use to pass the item to this screen.
     */
    public static final String EXTRA_GOODS_NAME = "goodsName";
    public static final String EXTRA_PRICE = "price";
    public static final String EXTRA_CONTENT_ID = "contentId";
    private String mGoodsName;
    private float mPrice;
    private long contentId;
    private Toolbar mToolbar;
    private TextView mGoodsNameView;
    private TextView mPriceView;
    private TextView mBuyBotton;
    private TextView mBalanceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initView();
        loadWalletInfo();
        mBuyBotton.setOnClickListener(v -> {
            // A tap always sends a request. An error shows an order-failed toast, a nonzero result
            // shows the server message, and in both cases the activity finishes.
            String url = HttpHelper.getBuyAlbumOrMusicByHifibiUrl(contentId);
            Map<String, String> maps = Config.getBuyAlbumOrSingleByHifibiPostParams(contentId);
            OkHttpClientManager.gsonDFPostRequest(url, "BuyAlbumOrMusicByHifibi"+contentId, maps, new OkHttpClientManager.GsonResultCallback<ErrorMsg>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, "onError: "+e.getMessage() );
                    ToastHelper.getInstance().showShortToast("下单失败");
                    finish();
                }

                @Override
                public void onResponse(Call call, ErrorMsg response) {
                    if(response.getResult() == 0){
                        Intent mIntent = new Intent(ConfirmTradeActivity.this, BuySuccessfulActivity.class);
                        startActivity(mIntent);
                        finish();
                    }else{
                        ToastHelper.getInstance().showShortToast(response.getMsg());
                        finish();
                    }
                }
            });
        });
    }

    /**
     * Shows the balance through the text_balance format and caches it in DataManager under "CB".
     * Errors are ignored, leaving the balance view as the layout set it.
     */
    private void loadWalletInfo() {
        String url = HttpHelper.getWalletInfoUrl();
        Log.e(TAG, "loadData: " + url);

        OkHttpClientManager.gsonDFGetRequest(url, "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                mBalanceCount.setText(String.format(getResources().getString(R.string.text_balance), response.getCount()));
                DataManager.getInstance().putFloat("CB", response.getCount());
            }
        });
    }


    private void initToolbar() {
        // mToolbar must already be bound by findViews.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        mPriceView.setText(NumberFormatUtil.doubleToPoint2Number(mPrice));
        mGoodsNameView.setText(mGoodsName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_trade;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mGoodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        mPriceView = (TextView) findViewById(R.id.tv_price);
        mBuyBotton = (TextView) findViewById(R.id.tv_buy_now);
        mBalanceCount = (TextView) findViewById(R.id.tv_balance);
    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void processExtraData() {
        mGoodsName = getIntent().getStringExtra(EXTRA_GOODS_NAME);
        // Price defaults to 0 and contentId to 0 when the extras are absent.
        mPrice = getIntent().getFloatExtra(EXTRA_PRICE, 0f);
        contentId = getIntent().getLongExtra(EXTRA_CONTENT_ID, 0);
    }
}
