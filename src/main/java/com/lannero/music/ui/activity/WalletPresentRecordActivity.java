/*
 * Lists received coin presents page by page, 20 items per request. onCreate sets up the shared
 * list, the adapter and a scroll listener with mPage at 1, then requests page 1. Each scroll to
 * the end calls loadData again unless a request is already running. A successful page is appended
 * to mList and the page counter advances. A page shorter than 20 puts the adapter into finish
 * mode. An empty first page swaps the list for the empty view.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.coin.PresentList;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.WalletPresentRecordAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WalletPresentRecordActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = WalletRechargeActivity.class.getSimpleName();

    private WalletPresentRecordAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyView;

    /**
     * Next page to request, starting at 1. It only advances after a page has been appended, so a
     * failed request is retried for the same page.
     */
    private int mPage;
    /**
     * Set while a request is in flight; the scroll listener checks it so that repeated load-more
     * events don't request the same page twice.
     */
    private boolean isLoading;

    /**
     * The same list instance is handed to the adapter; pages are added to it in place, so it must
     * not be reassigned.
     */
    private List<PresentList.CoinPresent> mList;
    private RelativeLayout toolbar_back;

    @Override
    public void findViews() {
        super.findViews();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyView = (RelativeLayout) findViewById(R.id.rl_empty);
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
        return R.layout.activity_wallet_present_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadData: it creates mList and mAdapter, which the response uses, and
        // sets mPage to 1; otherwise the first request would ask for page 0.
        initRecyclerView();

        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerViewLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    loadData();
                }
            }
        });

        mList = new ArrayList<>();
        mAdapter = new WalletPresentRecordAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);

        mPage = 1;
    }

    private void loadData() {
        // Raised before the request starts, so a scroll during the request does not fire a second
        // one.
        isLoading = true;
        String url = HttpHelper.getPresentCoinListUrl(mPage, 20);
        Log.e(TAG, "loadData: getPresentCoinListUrl " + url );
        OkHttpClientManager.gsonDFGetRequest(url, "getPresentCoinList", new OkHttpClientManager.GsonResultCallback<PresentList>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The page is not advanced, so the next load-more asks for the same page again.
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, PresentList response) {
                // Only an empty or missing first page shows the empty view. An empty later page,
                // e.g. 0 items on page 3, goes to the else branch: the list stays visible, 0 < 20
                // sets finish mode and nothing is added.
                if ((response == null || response.getCoinPresentList() == null || response.getCoinPresentList().size() == 0) && mPage == 1) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    // A null response or list on a later page only clears the flag; the views were
                    // already set visible and mPage is unchanged.
                    if (response == null || response.getCoinPresentList() == null) {
                        isLoading = false;
                        return;
                    }

                    // Fewer than 20 items marks the last page, e.g. 13 items on page 2 sets finish
                    // mode after they are appended.
                    if (response.getCoinPresentList().size() < 20) {
                        mAdapter.setFinishMode();
                    }
                    mList.addAll(response.getCoinPresentList());
                    mAdapter.notifyDataSetChanged();

                    mPage++;
                    isLoading = false;
                }
            }
        });
    }
}
