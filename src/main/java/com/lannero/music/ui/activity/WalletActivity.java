/*
 * Shows the user's wallet. Each time the screen resumes it fetches wallet info, shows three
 * amounts with two decimals, stores the balance count in DataManager under "CB", and keeps the
 * response so the recharge row can pass the balance on. The other rows open the trade-record,
 * present-record and coupon-activation screens. The listeners in setViewListener use the views
 * looked up in findViews, so findViews must run first.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.DataManager;

import okhttp3.Call;

public class WalletActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = WalletActivity.class.getSimpleName();

    private TextView mRechargeView;
    private View mTradeRecordView;
    private View mPresentRecordView;
    private View mActiveCouponView;
    private TextView mBalanceCount;
    private TextView mBoughtCount;
    private TextView mPresentCount;

    /**
     * Last successful wallet response. It is null until the first load succeeds, and a later
     * failed load leaves the previous value in place.
     */
    private WalletInfo mWalletInfo;
    private RelativeLayout toolbar_back;

    @Override
    public void findViews() {
        super.findViews();
        mRechargeView = (TextView) findViewById(R.id.tv_recharge);
        mTradeRecordView = findViewById(R.id.rl_trade_record);
        mPresentRecordView = findViewById(R.id.rl_present_record);
        mActiveCouponView = findViewById(R.id.rl_active_coupon);
        mBalanceCount = (TextView) findViewById(R.id.tv_balance_count);
        mBoughtCount = (TextView) findViewById(R.id.tv_bought_count);
        mPresentCount = (TextView) findViewById(R.id.tv_present_count);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void setViewListener() {
        super.setViewListener();

        mRechargeView.setOnClickListener((v) -> {
            // Before the first response arrives there is no balance to pass, so a tap on recharge
            // does nothing.
            if(mWalletInfo != null) {
                UIHelper.startWalletRechargeActivity(this, mWalletInfo.getCount());
            }
        });

        mTradeRecordView.setOnClickListener(v -> UIHelper.startWalletTradeRecordActivity(this));
        mPresentRecordView.setOnClickListener(v -> UIHelper.startWalletPresentRecordActivity(this));
        mActiveCouponView.setOnClickListener(v -> UIHelper.startActivateCouponActivity(this));

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        String url = HttpHelper.getWalletInfoUrl();
        Log.e(TAG, "loadData: " + url );
        OkHttpClientManager.gsonDFGetRequest(url, "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "loadData failed", e);
                ToastHelper.getInstance().showShortToast("网络错误，请重试");
            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                // "%.2f" rounds to two decimals in the default locale, e.g. a count of 12.5 shows
                // as "12.50".
                mBalanceCount.setText(String.format("%.2f", response.getCount()));
                mBoughtCount.setText(String.format("%.2f", response.getCoin()));
                mPresentCount.setText(String.format("%.2f", response.getCoin_gift()));

                // Caches the balance as a float under key "CB"; WalletRechargeActivity writes the
                // same key from its own wallet request.
                DataManager.getInstance().putFloat("CB", response.getCount());

                // Assigned after the views are updated; from here on, a tap on recharge opens the
                // recharge screen with this count.
                mWalletInfo = response;
            }
        });
    }
}
