/*
 * Lists purchased items in a two-column grid and filters them locally by text. Each onResume and
 * each tap on the sync view requests the purchase record. A non-empty reply becomes
 * boughtItemInfoList, sets isSyncFinish and fills the adapter, while errors or empty replies clear
 * isSyncFinish. Searching by keyboard action or the search icon keeps items whose name or artist
 * name contains the query. The cancel label clears the query and restores the full list.
 * getLayoutId, findViews and setViewListener override hooks of
 * TranslucentStatusBarPlayingBarActivity.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.BoughtRecordAdapter;
import com.lannero.music.util.SoftInputUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class BoughtListActivity extends TranslucentStatusBarPlayingBarActivity {
    private BoughtRecordAdapter boughtRecordAdapter;
    private EditText searchContentText;
    private ImageView searchImage;
    private ProgressDialog pd;
    private RecyclerView rv_bought_list;
    private View iv_sync_bought_list;
    private RelativeLayout toolbar_back;
    private TextView tv_cancle;
    /**
     * True only after the latest load returned a non-empty list. Search returns early while this
     * is false.
     */
    private boolean isSyncFinish = false;
    /**
     * Full list from the last successful load, and the source for both search and cancel.
     */
    private List<BoughtItemInfo> boughtItemInfoList = new ArrayList<>();
    /**
     * Search results, refilled on each search and shown by the adapter only when non-empty.
     */
    private List<BoughtItemInfo> localBoughtItemInfoList = new ArrayList<>();
    private String searchContent = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bought_list;
    }

    @Override
    public void findViews() {
        super.findViews();
        rv_bought_list = (RecyclerView) findViewById(R.id.rv_bought_list);
        GridLayoutManager gridLayoutManager =
            new GridLayoutManager(this, 2);
        rv_bought_list.setLayoutManager(gridLayoutManager);
        // The adapter starts empty and is filled by loadData.
        boughtRecordAdapter =
            new BoughtRecordAdapter(this, new ArrayList<BoughtItemInfo>(), true);
        rv_bought_list.setAdapter(boughtRecordAdapter);
        iv_sync_bought_list = findViewById(R.id.iv_sync_bought_list);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        searchContentText = findViewById(R.id.search_textview);
        searchContentText.setFocusable(true);
        searchContentText.setFocusableInTouchMode(true);
        // The list takes focus first. After a 500 ms delay the timer shows the keyboard for the
        // search field, then cancels itself after that single run.
        rv_bought_list.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SoftInputUtil.setSoftInputVisible(searchContentText, true);
                timer.cancel();
            }
        }, 500);
        searchImage = findViewById(R.id.search_image);
        initSearchArea();
        tv_cancle = (TextView) findViewById(R.id.ID_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does nothing until a load has produced items.
                if (boughtItemInfoList.size() == 0) {
                    return;
                }
                searchContentText.setText("");
                boughtRecordAdapter.setDataSource(boughtItemInfoList);
                boughtRecordAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initSearchArea() {
        searchContentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a search, but every action returns true and so
                // is consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.setSoftInputVisible(v, false);
                    doSearch(v);
                }
                return true;
            }
        });
        searchContentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch(view);
            }
        });
    }

    private void doSearch(View view) {
        searchContent = searchContentText.getText().toString();
        // An empty query shows a "please enter search content" toast instead of searching.
        if (!searchContent.equals("")) {
            onClickSearch(view, searchContent);
        } else {
            ToastHelper.getInstance().showLongToast("请输入搜索内容");
        }
    }

    private void onClickSearch(View view, String searchItem) {
        SoftInputUtil.setSoftInputVisible(view, false);
        // Cleared first so results from earlier searches do not accumulate.
        localBoughtItemInfoList.clear();
        if (!isSyncFinish || boughtItemInfoList.size() == 0) {
            return;
        }
        for (BoughtItemInfo boughtItemInfo : boughtItemInfoList) {
            // Matching uses case-sensitive contains. Example: the query "Jazz" matches the name
            // "Jazz Night" but not "jazz night".
            if (boughtItemInfo.getName().contains(searchItem) || boughtItemInfo.getArtistname().contains(searchItem)) {
                localBoughtItemInfoList.add(boughtItemInfo);
            }
        }
        // With no match, the adapter keeps showing whichever list it had before.
        if (localBoughtItemInfoList.size() != 0) {
            boughtRecordAdapter.setDataSource(localBoughtItemInfoList);
            boughtRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setViewListener() {
        iv_sync_bought_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
                // The dialog is kept in pd so the load callbacks can dismiss it.
                pd = new ProgressDialog(BoughtListActivity.this);
                pd.show();
            }
        });
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoughtListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity resumes, including the first time it is shown.
        loadData();
    }

    private void loadData() {
        String url = HttpHelper.getBuyInfoRecordUrl();
        Log.e("xxa", "loadData: " + url);
        // Responses are parsed with Gson into a list of BoughtItemInfo.
        OkHttpClientManager.gsonDFGetRequest(url,
                "getBuyInfoRecord + " + "BoughtListActivity",
                new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("网络错误");
                isSyncFinish = false;
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                // A null or empty reply counts as a failed sync, shown with a "sync failed" toast.
                if (response == null || response.isEmpty()) {
                    isSyncFinish = false;
                    ToastHelper.getInstance().showShortToast("同步失败");
                    if (pd != null) {
                        pd.dismiss();
                    }
                } else {
                    isSyncFinish = true;
                    boughtItemInfoList = response;
                    boughtRecordAdapter.setDataSource(response);
                    boughtRecordAdapter.notifyDataSetChanged();
                    if (pd != null) {
                        pd.dismiss();
                        // The success toast appears only once pd exists, that is, after the sync
                        // view has been tapped at least once. Later onResume loads also show it.
                        ToastHelper.getInstance().showShortToast("同步成功");
                    }
                }
            }
        });
    }
}
