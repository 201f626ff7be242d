/*
 * Shows downloaded content in two pager pages, albums at position 0 and single tracks at position
 * 1, with a TabLayout bound to the pager. Each fragment reports its item count through the two
 * listener interfaces. The first report for a tab gives it an inflated custom view showing a name
 * and a count in brackets, and later reports only update that view's text. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy rebuilds the tabs when no finished download
 * tasks remain, and dismisses the login popup on request. The history button opens download
 * history only for a logged-in user and otherwise shows the login popup.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.fragment.downloadmusic.DownloadedAlbumFragment;
import com.lannero.music.fragment.downloadmusic.DownloadedFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.DensityUtil;

public class DownloadMusicActivity extends TranslucentStatusBarPlayingBarActivity implements DownloadedAlbumFragment.OnAlbumCountChangeListener, DownloadedFragment.OnDownloadedMusicCountChangeListener {
    private static final String TAG = "DownloadMusicActivity";

    private TabLayout tabLayout;
    private ViewPager resultPager;
    /**
     * Loaded from the download_music string array; index 0 titles the album tab and index 1 the
     * music tab, both on first setup and when the tabs are rebuilt.
     */
    private String[] TITLES;
    private DownloadedFragment mDownloadedFragment;
    private DownloadedAlbumFragment mDownloadedAlbumFragment;
    private FragmentManager fm;
    /**
     * The order of this array fixes the tab positions that onAlbumCountChange (0) and
     * onDownloadMusicCountChange (1) write to.
     */
    private Fragment[] viewFragments;
    private ResultPagerAdapter resultPagerAdapter = null;
    private View iv_download_history;
    private RelativeLayout toolbar_back;

    /**
     * Kept in a field so the receiver's dismiss action can reach the popup; it stays null until
     * the history button is first clicked.
     */
    private LoginPopupWindow loginPopupWindow;

    @Override
    public void findViews() {
        super.findViews();
        iv_download_history = findViewById(R.id.iv_download_history);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        tabLayout = (TabLayout) findViewById(R.id.tl_title);
    }

    @Override
    public void processExtraData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: ");

        // Uses tabLayout, so findViews must already have assigned it, or the calls to getTabAt
        // fail on a null layout.
        initResultView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.update.downloadedlist");
        intentFilter.addAction("com.lannero.update.last_downloading_task");
        intentFilter.addAction("com.lannero.update.delete.downloaded.task");
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");

        // Paired with unregisterReceiver in onDestroy; the receiver is active for the whole
        // lifetime of the activity.
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloadmusic;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setViewListener() {
        iv_download_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and popup are built on every click, even for a logged-in user, and
                // replace the earlier one in the field, so the dismiss broadcast only reaches the
                // latest popup.
                WxLoginProgressDialog dialog = new WxLoginProgressDialog(activity);
                loginPopupWindow = new LoginPopupWindow(activity, background_layout, dialog);
                if (Status.hasLogined()) {
                    UIHelper.startDownloadHistoryActivity(DownloadMusicActivity.this);
                } else {
                    loginPopupWindow.show();
                }
            }
        });
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadMusicActivity.this.finish();
            }
        });
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the action string to an int first, then acts on the int; an unlisted action
            // leaves -1, which matches no case.
            int type = -1;
            switch (intent.getAction()) {
                case "com.lannero.update.downloadedlist":
                    type = 0;
                    break;
                case "com.lannero.update.last_downloading_task":
                    type = 1;
                    break;
                case "com.lannero.update.delete.downloaded.task":
                    type = 2;
                    break;
                case "com.lannero.music.receiver.dismissPopupWindow":
                    type = 3;
                    break;
            }
            switch (type) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    // Runs only once no finished tasks remain. notifyDataSetChanged makes a
                    // TabLayout bound with setupWithViewPager rebuild its tabs, which drops their
                    // text and custom views, so both custom views are saved first and reattached
                    // with the titles afterwards.
                    if (DBManager.getInstance().getAllFinishedDownloadTasks().size() == 0) {
                        View albumTabView = tabLayout.getTabAt(0).getCustomView();
                        View musicTabView = tabLayout.getTabAt(1).getCustomView();
                        resultPagerAdapter.notifyDataSetChanged();
                        tabLayout.getTabAt(0).setText(TITLES[0]).setCustomView(albumTabView);
                        tabLayout.getTabAt(1).setText(TITLES[1]).setCustomView(musicTabView);
                    }
                    break;
                case 3:
                    // Null until the history button has been clicked at least once.
                    if (loginPopupWindow != null) {
                        loginPopupWindow.disMiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
    }

    /**
     * Serves a fixed fragment array by index and supplies no page titles, which is why tab text is
     * always set by hand after setup or rebuild.
     */
    class ResultPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public ResultPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    private void initResultView() {
        TITLES = getResources().getStringArray(R.array.download_music);
        resultPager = (ViewPager) findViewById(R.id.dowloadmusic_pager);
        mDownloadedAlbumFragment = mDownloadedAlbumFragment.newInstance();
        mDownloadedFragment = mDownloadedFragment.newInstance();
        viewFragments = new Fragment[]{mDownloadedAlbumFragment, mDownloadedFragment};
        fm = getSupportFragmentManager();
        resultPagerAdapter = new ResultPagerAdapter(fm, viewFragments);
        resultPager.setAdapter(resultPagerAdapter);
        int margin = DensityUtil.getInstance().dp2px(this, 4);
        resultPager.setPageMargin(margin);
        // With only two pages, a limit of 2 keeps both fragments attached whichever page is shown.
        resultPager.setOffscreenPageLimit(2);
        Intent intent = getIntent();
        // Only a value of 1 opens the music page; a missing extra defaults to 0, and any other
        // value stays on the album page.
        int tabIndex = intent.getIntExtra("tabIndex", 0);
        if (tabIndex == 1) {
            resultPager.setCurrentItem(1);
        }
        // Bound after the current item is set so that the selected tab matches the page; the
        // titles are set next because the adapter provides none.
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.getTabAt(0).setText(TITLES[0]);
        tabLayout.getTabAt(1).setText(TITLES[1]);

    }

    @Override
    public void onAlbumCountChange(int count) {
        if (tabLayout.getTabAt(0).getCustomView() == null) {
            tabLayout.getTabAt(0).setCustomView(getTabView("专辑", count));
        } else {
            setCustomTab(0, "专辑", count);
        }
    }

    /**
     * @description: 改变item的文字和数量
     * @methodName: setCustomTab
     */
    public void setCustomTab(int position, String tabName, int count) {

        TextView tv_tab_name = (TextView) tabLayout.getTabAt(position).getCustomView()
                .findViewById(R.id.tv_tab_name);
        tv_tab_name.setText(tabName);
        TextView tv_tab_count = (TextView) tabLayout.getTabAt(position).getCustomView()
                .findViewById(R.id.tv_tab_count);
        tv_tab_count.setText("(" + count + ")");

    }

    /**
     * Inflated without a parent so TabLayout can attach it; the count is wrapped in brackets, so 3
     * becomes "(3)".
     */
    public View getTabView(String name, int count) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_download_tab, null);
        TextView tv_tab_name = (TextView) v.findViewById(R.id.tv_tab_name);
        TextView tv_tab_count = (TextView) v.findViewById(R.id.tv_tab_count);
        tv_tab_name.setText(name);
        tv_tab_count.setText("(" + count + ")");
        return v;
    }

    @Override
    public void onDownloadMusicCountChange(int count) {
        if (tabLayout.getTabAt(1).getCustomView() == null) {
            tabLayout.getTabAt(1).setCustomView(getTabView("单曲", count));
        } else {
            setCustomTab(1, "单曲", count);
        }
    }

    public ResultPagerAdapter getResultPagerAdapter() {
        return resultPagerAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
