/*
 * Shows a paged news list for one typeId in a RecyclerView. initRecyclerView sets up the list, an
 * empty NewsAdapter and a scroll listener, then loads the first page. Scrolling to the end loads
 * the next page while isloading is false. Only a successful response is passed to processList and
 * advances startItem by one, so after a failure the same page is requested again.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.NewsList;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.NewsAdapter;
import com.lannero.music.ui.base.BaseFragment;

import okhttp3.Call;

public class ArticleListFragment extends BaseFragment {


    private static final String TAG = ArticleListFragment.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final int PAGE_SIZE = 10;
    private String title;
    private static final String ARG_TYPE_ID = "typeId";
    private int typeId;
    private RecyclerView rv_list;
    private NewsAdapter adapter;
    private boolean isloading;

    private int startItem = 0;


    /**
     * Title and type id go in the arguments bundle, so they are restored when the fragment is
     * recreated.
     */
    public static ArticleListFragment newInstance(String title, int type) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TYPE_ID, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            typeId = getArguments().getInt(ARG_TYPE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void findViews() {

    }

    @Override
    public void processExtraData() {

    }

    @Override
    public void setViewListener() {

    }

    private void initRecyclerView(View view){

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(linearLayoutManager);
        // adapter is assigned before setAdapter, so scroll callbacks see it set.
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int headerViewCount = adapter.getHeaderViewCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                //header在adapter中，需减去header的数量

                if (visibleItemCount + firstVisibleItem == totalItemCount - headerViewCount && !isloading) {
                    // Loads when the visible end reaches the item count minus headers. With 1
                    // header and 10 rows (total 11), first visible 4 plus 6 visible gives 10,
                    // which matches.
                    loadData();
                }


            }
        });

        adapter = new NewsAdapter(getActivity(), new NewsList());

        rv_list.setAdapter(adapter);

        // Resets startItem so the first request asks for the start of the list.
        startItem = 0;
        loadData();
    }

    private void loadData() {
        isloading = true;
        String newsListUrl = HttpHelper.getNewsListUrl(startItem, PAGE_SIZE, typeId);
        Log.e(TAG, "loadData: " + typeId+":"+newsListUrl);
        // The tag includes typeId, so requests from lists of different types carry distinct tags.
        OkHttpClientManager.gsonDFGetRequest(newsListUrl, "getNewsList" + typeId, new OkHttpClientManager.GsonResultCallback<NewsList>() {
            @Override
            public void onResponse(Call call, NewsList response) {
                // isloading is cleared before processList, and startItem grows only after the page
                // is applied.
                isloading = false;
                processList(response);
                startItem += 1;
            }

            @Override
            public void onError(Call call, Exception e, int errorCode) {
                isloading = false;
                Log.e(TAG, "loadData: error " + errorCode, e);
            }
        });

    }


    private void processList(NewsList newsList) {
        // The first response replaces the empty data source. Later responses are appended, and a
        // null or short page switches the adapter to finish mode.
        if (adapter.getList() == null || adapter.getList().size() == 0) {
            adapter.setDataSource(newsList);

        } else {
            adapter.getList().addAll(newsList.getList());
            if (newsList.getList() == null || newsList.getList().size() < PAGE_SIZE) {
                adapter.setFinishMode();
            }
        }

        adapter.notifyDataSetChanged();
    }

}
