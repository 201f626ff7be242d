/*
 * Runs the search screen. A keyword comes from the text field or a tapped history entry, is saved
 * to the search-history table, and the result pane of three pager fragments is shown.
 * onClickSearch compares the keyword with the static SearchResultFragment.currentKeyword. A new
 * keyword saves history, clears each fragment's loaded flag and asks the visible page to search; a
 * repeat keyword only swaps the panes back. Tapping the field brings back the history and
 * style-classify panes. onCreate attaches the history adapter, and onResume reloads its rows from
 * the database.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.db.SearchHistory;
import com.lannero.music.fragment.AlbumsFragment;
import com.lannero.music.fragment.ArtistsFragment;
import com.lannero.music.fragment.MusicsFragment;
import com.lannero.music.fragment.SearchResultFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ScanQrCodeHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.SearchHistoryAdapter;
import com.lannero.music.util.SoftInputUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.PagerSlidingTabStrip;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends TranslucentStatusBarPlayingBarActivity {
    private EditText searchContentText;
    private ImageView searchImage;
    private ImageView IV_clear;
    private TextView tv_cancle;
    ViewPager resultPager;
    private String[] TITLES;
    private String searchContent = "";

    private View resultView = null;
    private GridView lv_history;
    private SearchHistoryAdapter searchHistoryAdapter;
    private View rl_history;
    private View rl_style_classify;
    private List<SearchHistory> allSearchHistorys;

    /**
     * Created once with the activity and returned by index from getItem; getPageTitle and getCount
     * index TITLES by the same position, so the resource array must list its titles in this order
     * and hold no more than these 3 entries.
     */
    private SearchResultFragment[] viewFragments = {MusicsFragment.newInstance(), AlbumsFragment.newInstance(),
            ArtistsFragment.newInstance()};
    private ResultPagerAdapter resultPagerAdapter = null;
    private int focusIndex=0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void findViews() {
        super.findViews();

        rl_history = findViewById(R.id.rl_history);
        lv_history = (GridView) findViewById(R.id.lv_history);
        searchContentText = (EditText) findViewById(R.id.search_textview);
        resultView = findViewById(R.id.result_viewpage);
        rl_style_classify = findViewById(R.id.rl_style_classify);

        searchContentText.setFocusable(true);
        searchContentText.setFocusableInTouchMode(true);
        searchContentText.requestFocus();

        tv_cancle = (TextView) findViewById(R.id.ID_cancle);
        IV_clear = (ImageView) findViewById(R.id.IV_clear);

        // Deletes every history row and empties the in-memory list the adapter is showing, so the
        // grid clears without a database reload.
        IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager.getInstance().deleteAllSearchHistory();
                allSearchHistorys.clear();
                searchHistoryAdapter.notifyDataSetChanged();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        // Shows the keyboard once after 500 ms on the Timer's background thread, then cancels the
        // timer so that thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SoftInputUtil.setSoftInputVisible(searchContentText, true);
                timer.cancel();
            }
        }, 500);
        searchImage = (ImageView) findViewById(R.id.search_image);

        StatusBarCompat.compat(this, getResources().getColor(R.color.transparent));

        // Both rely on the views looked up above: initSearchArea sets listeners on them and
        // initResultView builds the pager.
        initSearchArea();
        initResultView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 设置历史记录
        searchHistoryAdapter = new SearchHistoryAdapter(this, new ArrayList<SearchHistory>());
        lv_history.setAdapter(searchHistoryAdapter);

    }

    @Override
    public void setReturnButton() {

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHistory();
    }

    private void initSearchArea() {
        searchContentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, including the ones ignored here.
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
                // Tapping the field switches back from results to the history and style-classify
                // panes and reloads history.
                rl_history.setVisibility(View.VISIBLE);
                rl_style_classify.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                refreshHistory();
            }

        });

        searchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSearch(v);
            }
        });

        // Opens the channel screen via UIHelper.
        rl_style_classify.setOnClickListener((v) -> {
            UIHelper.startChannelActivity(this);
        });

    }

    /**
     * 刷新搜索历史纪录
     */
    private void refreshHistory() {



        // Reloaded from the database on each call, so new searches and onResume both show current
        // rows.
        allSearchHistorys = DBManager.getInstance().getAllSearchHistorys();

        searchHistoryAdapter.setDataSource(allSearchHistorys);
        searchHistoryAdapter.notifyDataSetChanged();

        if (this.allSearchHistorys != null && this.allSearchHistorys.size() > 0) {

            // Attached only when there are rows; the listener reads the allSearchHistorys field at
            // click time, so it always indexes the list most recently loaded.
            lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String history = allSearchHistorys.get(position).getHistory();
                    if (!StringUtil.isEmpty(history)) {
                        searchContentText.setText(history);
                        // Puts the cursor after the inserted text.
                        searchContentText.setSelection(history.length());
                        onClickSearch(view, history);
                    }
                }
            });
        }
    }

    /**
     * 处理搜索动作
     */
    private void doSearch(View view) {
        // Only an exactly empty string is rejected: "  " passes and is searched as typed.
        searchContent = searchContentText.getText().toString();
        if (!searchContent.equals("")) {

            onClickSearch(view, searchContent);
        } else {

            ToastHelper.getInstance().showLongToast("请输入搜索内容");
        }
    }



    /**
     * 查询动作
     */
    private void onClickSearch(View view, String currentKeyword) {
        // 设置 收起键盘
        SoftInputUtil.setSoftInputVisible(view, false);

        // SearchResultFragment.currentKeyword is static and shared by all fragments. Searching
        // "abc" twice saves one history row and starts one search; the second attempt only
        // re-shows the result pane.
        if (!currentKeyword.equals(SearchResultFragment.currentKeyword)) {
            // 保存搜索记录
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setHistory(currentKeyword);
            // Saved before currentKeyword changes, and refreshHistory makes the new entry visible
            // right away.
            DBManager.getInstance().insert(searchHistory);
            refreshHistory();

            SearchResultFragment.currentKeyword = currentKeyword;
            // 刷新当前页
            resultView.setVisibility(View.VISIBLE);
            rl_history.setVisibility(View.GONE);
            rl_style_classify.setVisibility(View.GONE);
            // 一些初始设置
            for (SearchResultFragment viewFragment : viewFragments) {
                viewFragment.setLoaded(false);
            }
            // Any exception from the search call is caught and dropped, so the panes stay switched
            // to results even if the search fails.
            try {
                viewFragments[resultPager.getCurrentItem()].searchContent(currentKeyword);
            } catch (Exception e) {

            }
        } else {
            resultView.setVisibility(View.VISIBLE);
            rl_history.setVisibility(View.GONE);
            rl_style_classify.setVisibility(View.GONE);
        }
    }


    /**
     * Search show result
     */
    private void initResultView() {
        // The null check builds the pager and tabs only once, even if this runs again.
        if (resultPagerAdapter == null) {
            TITLES = getResources().getStringArray(R.array.search_result_modules);
            // Initialize the ViewPager and set an adapter
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            resultPager = (ViewPager) findViewById(R.id.pager);
            resultPagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
            resultPager.setAdapter(resultPagerAdapter);

            // Bind the tabs to the ViewPager
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            resultPager.setPageMargin(pageMargin);

            tabs.setViewPager(resultPager);
            tabs.setIndicatorColorResource(R.color.app_main_textview_selected_color);
            tabs.setTextColorResource(R.color.app_main_textview_default_color);
            tabs.setTextColorResourceSelected(R.color.app_main_textview_selected_color);
            // Passes index 0, the first tab's position, to set the tab text colors before any page
            // change.
            tabs.updateTabTextColor(0);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for a
     * position yet, so the instances in viewFragments are the ones attached.
     */
    private class ResultPagerAdapter extends FragmentPagerAdapter {

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return viewFragments[position];
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult yields null for results that are not from a scan, so only scan
        // results reach the QR helper.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            ScanQrCodeHelper.processQrCodeResult(scanResult, this);
        }
    }

}
