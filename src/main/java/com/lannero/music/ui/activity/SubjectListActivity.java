/*
 * Screen that lists subject packs in a vertical RecyclerView. findViews sets up the list with an
 * adapter over an empty SubjectPacks, and onCreate then calls loadData. A successful response
 * replaces the adapter's data and redraws the whole list, while a failed request logs the error
 * and shows a network error toast.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.recommend.SubjectPacks;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.SubjectPackAdapter;

import okhttp3.Call;

public class SubjectListActivity extends TranslucentStatusBarPlayingBarActivity {
    private static final String TAG = SubjectListActivity.class.getSimpleName();

    private RelativeLayout toolbar_back;
    private RecyclerView rv_subject;
    private SubjectPackAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_subject_list;
    }

    @Override
    public void findViews() {
        super.findViews();
        rv_subject = (RecyclerView) findViewById(R.id.rv_subject);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_subject.setLayoutManager(layoutManager);
        // The adapter starts from an empty SubjectPacks so the list can be drawn before any data
        // arrives.
        adapter = new SubjectPackAdapter(this, new SubjectPacks());
        rv_subject.setAdapter(adapter);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData runs after super.onCreate; its response handler uses adapter, so findViews must
        // have created the adapter before a response comes in.
        loadData();
    }

    private void loadData(){
        String url = HttpHelper.getSubjectListUrl();
        Log.e(TAG, "loadData: getSubjectListUrl " + url);
        OkHttpClientManager.gsonDFGetRequest(url, "getSubjectList", new OkHttpClientManager.GsonResultCallback<SubjectPacks>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "loadData: getSubjectList failed", e);
                // On error the list keeps whatever data it already had, empty on the first load.
                ToastHelper.getInstance().showShortToast("网络错误，请重试");
            }
            @Override
            public void onResponse(Call call, SubjectPacks subjectPack) {
                // The response replaces the data source wholesale and notifyDataSetChanged redraws
                // every row; a null response is passed on to the adapter as is.
                adapter.setDataSource(subjectPack);
                adapter.notifyDataSetChanged();
            }
        });

    }
}
