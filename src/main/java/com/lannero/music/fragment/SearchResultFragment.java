/*
 * Abstract base for search-result list fragments: it holds the list, footer and progress views and
 * the paging fields, and leaves loading, parameters and display to subclasses. The keyword fields
 * are static, so every instance shares them, and onDestroy clears them. initView builds the layout
 * and footer. initScrollListener calls loadData when the list stops on its last row and the footer
 * is not finished. It also clears isSearchKeyWord, so displayListView then only notifies the
 * adapter instead of setting it again.
 */
package com.lannero.music.fragment;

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
import com.lannero.music.ui.base.BaseActivity;

import java.util.List;
import java.util.Map;

public abstract class SearchResultFragment extends Fragment {

	/*
	 * 初始搜索关键字
	 */
	public static String currentKeyword = "";

	public static String lastKeyword = "";
	protected LinearLayout progressContainer;
	protected ListView listView;
	protected TextView resultText;
	protected ListFooter footer;
	protected BaseAdapter adapter;

	protected String target;
	protected int totalNum;
	protected boolean isLoaded = false;

	protected static final int MAX = 20;

	protected boolean isSearchKeyWord = true;

	/**
	 * Starts as loading; the footer shows finish mode once a subclass sets it to finish.
	 */
	protected ListFooter.Status footerStatus = ListFooter.Status.loading;
	protected int start = 0;

	protected abstract void loadData();
	
	public  abstract Map<String, String> getParams();

	protected abstract void displayData();

	public abstract void searchContent(String word);
	
	public abstract boolean isLoading();//判断是否数据加载

	protected abstract String getSearchContent();

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public boolean isFooterStatusFinish() {
		return this.footerStatus.equals(ListFooter.Status.finish);
	}

	public void setFooterStatusLoading() {
		this.footerStatus = ListFooter.Status.loading;
		if (footer != null)
			footer.setLoadingMode();
	}

	public void setFooterStatusFinish() {
		this.footerStatus = ListFooter.Status.finish;
		if (footer != null)
			footer.setFinishMode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Clears the static keywords so the next search screen starts without the old ones.
        SearchResultFragment.currentKeyword="";
        SearchResultFragment.lastKeyword="";
	}

	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View vMain = inflater.inflate(R.layout.fragment_search_result,
				container, false);
		listView = (ListView) vMain.findViewById(android.R.id.list);
		footer = ListFooter.initListFooter(getActivity(), listView);
		// The footer is recreated with each view while footerStatus outlives it, so the stored
		// status is applied to the new footer.
		if (isFooterStatusFinish()) {
			setFooterStatusFinish();
		} else {
			setFooterStatusLoading();
		}
		progressContainer = (LinearLayout) vMain.findViewById((R.id.progress_container));
		resultText = (TextView) vMain.findViewById(R.id.result_text);
		return vMain;
	}

	protected void setSearchKeyword(String keyword) {
		// The previous keyword is saved before it is overwritten.
		lastKeyword = currentKeyword;
		SearchResultFragment.currentKeyword = keyword;
	}

	protected void displayListView() {
		// The adapter is attached only for a new keyword search; paging loads clear the flag and
		// just refresh the data.
		if (listView != null && isSearchKeyWord()) {
			listView.setAdapter(adapter);
		}
		if (listView != null)
			adapter.notifyDataSetChanged();
	}

	protected void displayResultNum(String keyword) {
		// When comeFrom is "addMusic" the result text stays hidden.
		if (BaseActivity.comeFrom.equals("addMusic")) {
			resultText.setVisibility(View.GONE);
		} else {
			resultText.setVisibility(View.VISIBLE);
			if (resultText != null) {
				resultText.setText(keyword);
			}
		}
	}

	protected void displayFooterView(List<?> arrayList) {
		if (null != footer && isFooterStatusFinish()) {
			footer.setFinishMode();
		}
	}

	protected void initScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// E.g. with 40 rows, stopping on position 39 while the footer is still loading
				// starts the next page.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (listView.getLastVisiblePosition() == listView
								.getCount() - 1) && (!isFooterStatusFinish())) {
                    isSearchKeyWord=false;
					loadData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	protected boolean isSearchKeyWord() {
		return isSearchKeyWord;
	}

	protected void showProgress(boolean showProgress) {
		int showpro = showProgress ? View.VISIBLE : View.GONE;
		int showlist = showProgress ? View.GONE : View.VISIBLE;
		// Only progressContainer is checked; listView and resultText are assumed to be set
		// together with it in initView.
		if (progressContainer != null) {
			progressContainer.setVisibility(showpro);
			listView.setVisibility(showlist);
            resultText.setVisibility(showlist);
		}
	}
}
