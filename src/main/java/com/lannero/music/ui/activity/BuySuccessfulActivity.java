/*
 * Shows the outcome of a coin purchase. processExtraData first broadcasts loadVIPInfo, then
 * fetches the wallet under the tag "walletInfoAfterBuy". The response writes the formatted balance
 * into the screen and stores the count in DataManager under "CB". A failed request changes
 * nothing, so the balance text stays as laid out. Both the done button and the toolbar's up arrow
 * leave the screen.
 */
package com.lannero.music.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.DataManager;

import okhttp3.Call;

/**
 * Shown after ConfirmTradeActivity bought an album or track with coins: says so, shows the new
 * balance, and tells the open screens to reload the purchase and VIP state (loadVIPInfo), as the
 * other purchase paths do.
 */
public class BuySuccessfulActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mBalanceView;
    private View mDoneView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_successful;
    }

    @Override
    public void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBalanceView = (TextView) findViewById(R.id.tv_buy_success_balance);
        mDoneView = findViewById(R.id.tv_buy_success_done);
        // setSupportActionBar must come first; getSupportActionBar returns the toolbar only after
        // it.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setViewListener() {
        // The activity itself listens; onClick tells the views apart by id.
        mDoneView.setOnClickListener(this);
    }

    @Override
    public void processExtraData() {
        // This is sent before the wallet request and does not wait for it or depend on it.
        BroadcastHelper.sendBroadcast("com.lannero.music.receiver.loadVIPInfo");
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getWalletInfoUrl(), "walletInfoAfterBuy",
                new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Call call, WalletInfo response) {
                        // The count from the response fills the text_balance format string.
                        mBalanceView.setText(String.format(getResources().getString(R.string.text_balance), response.getCount()));
                        DataManager.getInstance().putFloat("CB", response.getCount());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_buy_success_done) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly as Back does.
        onBackPressed();
        return true;
    }
}
