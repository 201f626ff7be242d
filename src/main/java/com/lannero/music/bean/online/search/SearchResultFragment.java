/*
 * Shared base for the search result tabs. It builds the list view with a loading footer and
 * progress area, and leaves fetching and showing results to subclasses. A new search leaves
 * isSearchKeyWord true so displayListView attaches the adapter afresh. Scrolling to the bottom
 * flips it to false and calls loadData for more, after which only notifyDataSetChanged runs. The
 * keywords are static, so every instance sees the same pair, and destroying any one clears both.
 */
package com.lannero.music.bean.online.search;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.ui.ListFooter;

import java.util.ArrayList;
import java.util.Map;

public abstract class SearchResultFragment extends Fragment {

    protected static final int MAX = 20;

    protected BaseAdapter adapter;
    protected ListView listView;
    protected TextView resultText;
    protected boolean isLoaded = false;

    protected ListFooter footer;
    protected LinearLayout progressContainer;
    protected int totalNum;

    /**
     * Starts as loading. It is held apart from the footer view so the mode survives the view being
     * rebuilt and can be reapplied by initView.
     */
    protected ListFooter.Status footerStatus = ListFooter.Status.loading;
    protected String target;
    protected static String currentKeyword = "";
    protected static String lastKeyword = "";
    protected int start = 0;
    protected boolean isSearchKeyWord = true;
    public abstract Map<String, String> getParams();
    public abstract boolean isLoading();
    public abstract void searchContent(String keyword);

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isFooterStatusFinish() {
        return footerStatus.equals(ListFooter.Status.finish);
    }

    /**
     * Updates the remembered status first and the footer only if it exists, so it may be called
     * before initView has made the footer.
     */
    public void setFooterStatusLoading() {
        this.footerStatus = ListFooter.Status.loading;
        if (footer != null) {
            footer.setLoadingMode();
        }
    }

    public void setFooterStatusFinish() {
        this.footerStatus = ListFooter.Status.finish;
        if (footer != null) {
            footer.setFinishMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentKeyword = "";
        lastKeyword = "";
    }

    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_search_result, container, false);

        listView = (ListView) layout.findViewById(android.R.id.list);
        footer = ListFooter.initListFooter(getActivity(), listView);
        // Reapplies the stored status to the freshly made footer so the footer matches
        // footerStatus.
        if (isFooterStatusFinish()) {
            setFooterStatusFinish();
        } else {
            setFooterStatusLoading();
        }
        progressContainer = (LinearLayout) layout.findViewById(R.id.progress_container);
        resultText = (TextView) layout.findViewById(R.id.result_text);

        return layout;
    }

    protected void setSearchKeyword(String keyword) {
        // Shifts the old current keyword into lastKeyword before replacing it; searching a then b
        // leaves last = a and current = b.
        lastKeyword = currentKeyword;
        currentKeyword = keyword;
    }

    protected void displayListView() {
        // Only a new keyword search resets the adapter; paging leaves it attached and just
        // notifies it, so the list's existing rows stay in place. The adapter must be set whenever
        // listView is.
        if (listView != null && isSearchKeyWord()) {
            listView.setAdapter(adapter);
        }
        if (listView != null)
            adapter.notifyDataSetChanged();
    }

    protected void displayResultNum(String result) {
        if (resultText != null) {
            resultText.setText(result);
        }
    }

    protected void displayFooterView(ArrayList<?> list) {
        if (footer != null && isFooterStatusFinish()) {
            footer.setFinishMode();
        }
    }

    protected void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load the next page once scrolling stops at the last item
                if (i == SCROLL_STATE_IDLE) {
                    // Fires when the last visible position is the last index. With 20 entries
                    // counted by the list, at positions 0 to 19, it triggers once row 19 is
                    // visible after scrolling stops.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        if (!isFooterStatusFinish()) {
                            // Marks the coming load as paging so displayListView does not reset
                            // the adapter.
                            isSearchKeyWord = false;
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    protected void showProgress(boolean show) {
        int progressVisibility = show ? View.VISIBLE : View.GONE;
        int listVisibility = show ? View.GONE : View.VISIBLE;
        // Only progressContainer is null-checked; listView and resultText are assumed set along
        // with it, as initView does.
        if (progressContainer != null) {
            progressContainer.setVisibility(progressVisibility);
            listView.setVisibility(listVisibility);
            resultText.setVisibility(listVisibility);
        }
    }

    protected abstract String getSearchContent();

    protected abstract void loadData();

    protected boolean isSearchKeyWord() {
        return isSearchKeyWord;
    }

    protected abstract void displayData();
}
