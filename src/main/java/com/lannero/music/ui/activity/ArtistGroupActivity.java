/*
 * Shows the artist groups loaded from the backend in a list, with loading and retry states, and
 * opens a group's detail screen when a row is tapped. Loading starts from processExtraData; each
 * load shows the spinner, and the callback then shows either the filled list or the retry view.
 * The adapter and the callbacks share mGroups, so a response changes it in place and then notifies
 * the adapter.
 */
package com.lannero.music.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.ArtistGroupItem;
import com.lannero.music.bean.online.ArtistGroupList;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.ArtistGroupAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The artist groups (singers by category) from the backend; a tapped group opens its artists.
 */
public class ArtistGroupActivity extends TranslucentStatusBarPlayingBarActivity {
    private ListView mListView;
    private View mLoadingView;
    private View mRetryView;
    /**
     * Backing list shared with the adapter and read by the row click handler; it is only ever
     * changed in place, never replaced.
     */
    private final List<ArtistGroupItem> mGroups = new ArrayList<>();
    private ArtistGroupAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_artist_group;
    }

    @Override
    public void findViews() {
        super.findViews();
        mListView = (ListView) findViewById(R.id.lv_artist_group);
        mLoadingView = findViewById(R.id.ll_artist_group_loading);
        mRetryView = findViewById(R.id.tv_artist_group_retry);
        mAdapter = new ArtistGroupAdapter(this, mGroups);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setViewListener() {
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as an index into mGroups.
                UIHelper.startArtistGroupDetailActivity(ArtistGroupActivity.this, mGroups.get(position));
            }
        });
        mRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole load, which shows the spinner again first.
                loadData();
            }
        });
    }

    @Override
    public void processExtraData() {
        loadData();
    }

    private void loadData() {
        // The list and retry view stay hidden until the request answers.
        showState(true, false);
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getArtistGroupListUri(), "ArtistGroupList",
                new OkHttpClientManager.GsonResultCallback<ArtistGroupList>() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        // Any failure leaves whatever was in mGroups and shows only the retry
                        // view.
                        showState(false, true);
                    }

                    @Override
                    public void onResponse(Call call, ArtistGroupList response) {
                        // Clearing first means the list holds only the latest answer; a null
                        // response leaves the list empty but still shown.
                        mGroups.clear();
                        if (response != null) {
                            mGroups.addAll(response);
                        }
                        mAdapter.notifyDataSetChanged();
                        showState(false, false);
                    }
                });
    }

    private void showState(boolean loading, boolean failed) {
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mRetryView.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The list shows only when neither loading nor failed, so one of the three views is
        // visible at a time.
        mListView.setVisibility(loading || failed ? View.GONE : View.VISIBLE);
    }
}
