/*
 * Lists the user's trade records page by page, 20 items per request. onCreate creates the shared
 * list and adapter and a scroll listener with mPage at 1, then requests page 1. Further pages are
 * requested when scrolling reaches the end, unless isLoading shows a request in flight. A
 * successful page is appended and mPage advances; fewer than 20 items puts the adapter into finish
 * mode. An empty first page shows the empty view instead of the list.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.coin.TradeRecordResult;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.WalletTradeRecordAdapter;
import com.lannero.music.ui.adapter.util.RecyclerViewLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WalletTradeRecordActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = WalletTradeRecordActivity.class.getSimpleName();

    private WalletTradeRecordAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyView;

    /**
     * Next page to fetch, 1-based; it advances only after a page has been appended.
     */
    private int mPage;
    /**
     * True from the start of loadData until a callback clears it; load-more events are ignored
     * while it is set.
     */
    private boolean isLoading;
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
        return R.layout.activity_wallet_trade_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before loadData, because the response handler uses mList and mAdapter, and
        // mPage only becomes 1 here.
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
        mAdapter = new WalletTradeRecordAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);

        mPage = 1;
    }

    /**
     * Shared with the adapter and filled in place; notifyDataSetChanged after each addAll is what
     * shows the new rows.
     */
    private List<TradeRecordResult.TradeRecord> mList;

    private void loadData() {
        // Raised before the request, so scroll events during it don't start a duplicate request
        // for the same page.
        isLoading = true;
        String url = HttpHelper.getTradeRecordUrl(mPage, 20);
        Log.e(TAG, "loadData: " + url );
        OkHttpClientManager.gsonDFGetRequest(url, "getTradeRecord", new OkHttpClientManager.GsonResultCallback<TradeRecordResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The page stays the same, so the next scroll retries it.
                isLoading = false;
            }

            @Override
            public void onResponse(Call call, TradeRecordResult response) {
                // Only page 1 with no items shows the empty view; e.g. page 1 returning an empty
                // list hides the RecyclerView.
                if ((response == null || response.getList() == null || response.getList().size() == 0) && mPage == 1) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else if (response == null || response.getList() == null) {
                    isLoading = false;
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    // A short page, e.g. 7 items, is treated as the last one and switches the
                    // adapter to finish mode before the items are added.
                    if (response.getList().size() < 20) {
                        mAdapter.setFinishMode();
                    }
                    mList.addAll(response.getList());
                    mAdapter.notifyDataSetChanged();

                    mPage++;
                    isLoading = false;
                }
            }
        });
    }
}
