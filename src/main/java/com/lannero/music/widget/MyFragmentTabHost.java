package com.lannero.music.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentTabHost with one tab that never becomes current: selecting the tab whose tag was
 * given to setNoTabChangedTag leaves the current tab and its fragment as they are.
 */
public class MyFragmentTabHost extends FragmentTabHost {
    private final List<String> mTabTags = new ArrayList<>();
    private String mNoTabChangedTag;

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoTabChangedTag(String tag) {
        mNoTabChangedTag = tag;
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        // Recorded first: TabHost.addTab makes the first tab current at once.
        mTabTags.add(tabSpec.getTag());
        super.addTab(tabSpec);
    }

    @Override
    public void setCurrentTab(int index) {
        if (mNoTabChangedTag != null && index >= 0 && index < mTabTags.size()
                && mNoTabChangedTag.equals(mTabTags.get(index))) {
            return;
        }
        super.setCurrentTab(index);
    }
}
