/*
 * Builds a tab strip over a pager of article lists, one page per entry of TITLES. The title at
 * each index pairs with the type id at the same index in TYPE_IDS, and the adapter creates an
 * ArticleListFragment from that pair.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseFragment;

/**
 * The "read" page of the home screen: one tab per news type, each an ArticleListFragment that
 * pages the news of its type. Main2Activity builds it but keeps the read tab hidden.
 */
public class ArticlesFragment extends BaseFragment {
    /**
     * getCount uses TITLES.length, so TYPE_IDS needs at least as many entries or getItem runs past
     * its end.
     */
    private static final String[] TITLES = {"资讯", "评测", "专题"};
    private static final int[] TYPE_IDS = {1, 2, 3};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static ArticlesFragment newInstance() {
        return new ArticlesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews looks up its views in rootView, so the layout must be inflated into it before
        // the base class runs.
        rootView = inflater.inflate(R.layout.fragment_articles, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void findViews() {
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tl_articles);
        mViewPager = (ViewPager) rootView.findViewById(R.id.vp_articles);
    }

    @Override
    public void setViewListener() {
    }

    @Override
    public void processExtraData() {
        // The child fragment manager holds the pages because they live inside this fragment;
        // FragmentPagerAdapter calls getItem only for a position whose page it has not created
        // yet.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ArticleListFragment.newInstance(TITLES[position], TYPE_IDS[position]);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Creates the tabs from getPageTitle and keeps the selected tab and the shown page in
        // step.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
