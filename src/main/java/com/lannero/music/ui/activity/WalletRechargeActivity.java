/*
 * Shows the coin products on sale in a two-column grid, along with the current balance. onCreate
 * builds the grid, attaches an adapter that starts with an empty product list, then sends two
 * independent requests: one for the products and one for wallet info. Each response is pushed into
 * the adapter. Wallet info is fetched again on every resume, so on first start it is requested
 * twice; only the onCreate request caches the balance under "CB".
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.coin.CoinProductList;
import com.lannero.music.bean.coin.WalletInfo;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.WalletRechargeAdapter;
import com.lannero.music.util.DataManager;

import okhttp3.Call;

public class WalletRechargeActivity extends TranslucentStatusBarActivity {

    public static final String EXTRA_BALANCE = "extraBalance";
    private static final String TAG = WalletRechargeActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private WalletRechargeAdapter mAdapter;

    /**
     * Handed to the adapter at construction. Nothing in this class assigns it, so the adapter
     * starts with 0.0 until setBalance delivers the fetched count.
     */
    private double mBalance;
    private RelativeLayout toolbar_back;

    @Override
    public void findViews() {
        super.findViews();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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
        return R.layout.activity_wallet_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Header and footer rows take both spans (full width) and each product takes one, so
        // products sit two to a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is read only when the grid lays out, which happens after it is assigned
                // below.
                if (mAdapter.isFooter(position) || mAdapter.isHeader(position)) {
                    return 2;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Starts with an empty CoinProductList so the grid can be attached before any data
        // arrives.
        mAdapter = new WalletRechargeAdapter(this, new CoinProductList(), mBalance);
        mRecyclerView.setAdapter(mAdapter);

        loadData();
        // true also caches the fetched balance under "CB", as WalletActivity does.
        loadWalletInfo(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the shown balance each time the screen returns, without writing "CB".
        loadWalletInfo(false);
    }

    private void loadWalletInfo(final boolean isPutBefore) {
        String url = HttpHelper.getWalletInfoUrl();
        Log.e(TAG, "loadData: " + url );
        OkHttpClientManager.gsonDFGetRequest(url, "walletInfo", new OkHttpClientManager.GsonResultCallback<WalletInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, WalletInfo response) {
                // Updates the balance the adapter shows.
                mAdapter.setBalance(response.getCount());

                if(isPutBefore) {
                    DataManager.getInstance().putFloat("CB", response.getCount());
                }
            }
        });
    }

    private void loadData() {
        String url = HttpHelper.getCoinProductListUrl();
        Log.e(TAG, "loadData: getCoinProductListUrl " + url );
        OkHttpClientManager.gsonDFGetRequest(url, "getCoinProductList", new OkHttpClientManager.GsonResultCallback<CoinProductList>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Call call, CoinProductList response) {
                // Replaces the adapter's product list with the whole response; a failed request
                // leaves the previous list in place.
                mAdapter.setCoinProductList(response);
            }
        });
    }
}
