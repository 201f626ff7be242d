/*
 * Shows the user's playlists in a tabbed pager. The playlist count from the launching intent is
 * handed to a UserPlaylistFragment, which becomes the only entry in the fragment list, and a
 * PagerSlidingTabStrip draws tabs whose titles come from the playlist_modules string array.
 * findViews wires the back and add buttons, then builds the fragment list before the adapter,
 * because the adapter reads fragments and TITLES when the pager asks for pages. The add button is
 * shown only while the first page is selected.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannero.music.R;
import com.lannero.music.fragment.CollectedAlbumsFragment;
import com.lannero.music.fragment.UserPlaylistFragment;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserPlaylistActivity extends TranslucentStatusBarPlayingBarActivity {
    private RelativeLayout toolbar_back;
    private ImageView iv_add_playlist;
    private String[] TITLES;
    private List<Fragment> fragments;
    private UserPlaylistFragment mUserPlaylistFragment;
    private ViewPager resultPager;
    private ResultPagerAdapter resultPagerAdapter = null;
    private int playlistSize = 0;
    private CollectedAlbumsFragment mCollectedAlbumsFragment;

    @Override
    public void findViews() {
        super.findViews();
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_add_playlist = (ImageView) findViewById(R.id.iv_add_playlist);
        iv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startAddNewPlayListActivity(UserPlaylistActivity.this);
            }
        });
        initFragment();
        initPagerAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so playlistSize already holds the intent value when
        // initFragment passes it to newInstance; a missing extra gives 0.
        playlistSize=getIntent().getIntExtra("playlistSize",0);
        super.onCreate(savedInstanceState);
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        mUserPlaylistFragment = UserPlaylistFragment.newInstance(playlistSize);
        fragments.add(mUserPlaylistFragment);
    }

    private void initPagerAdapter() {
        // The null check makes a second call do nothing, so the pager, listeners and tab strip are
        // set up at most once.
        if (null == resultPagerAdapter) {
            TITLES = getResources().getStringArray(R.array.playlist_modules);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            resultPager = (ViewPager) findViewById(R.id.pager);
            resultPagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
            resultPager.setAdapter(resultPagerAdapter);
            // Converts 4 dp to pixels for the current screen density, e.g. 8 px at density 2.0.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            resultPager.setPageMargin(pageMargin);

            tabs.setViewPager(resultPager);

            resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Adding a playlist is offered only on the first tab; every other page hides
                    // the button entirely (GONE, not INVISIBLE).
                    if (position == 0) {
                        iv_add_playlist.setVisibility(View.VISIBLE);
                    } else {
                        iv_add_playlist.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // set the indicator color
            tabs.setIndicatorColorResource(R.color.colorWhite);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userplaylist;
    }

    /**
     * Page count and titles come from TITLES, while pages come from fragments by the same index,
     * so both must be filled before setAdapter asks for them.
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
            return fragments.get(position);
        }

    }
}
