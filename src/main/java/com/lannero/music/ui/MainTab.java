package com.lannero.music.ui;

import com.lannero.music.R;
import com.lannero.music.fragment.MyInformationFragment;
import com.lannero.music.fragment.QuickPlayerFragment;
import com.lannero.music.fragment.RecommendFragment;

/**
 * The tabs of MainActivity in display order: name (string res), icon (drawable res) and the
 * fragment shown. The middle one sits under the floating player button and is never switched to.
 */
public enum MainTab {

    RECOMMEND(R.string.main_tab_name_recommend, R.drawable.tab_icon_recommend, RecommendFragment.class),
    PLAYER(R.string.main_tab_name_player, R.drawable.tab_icon_player, QuickPlayerFragment.class),
    ME(R.string.main_tab_name_me, R.drawable.tab_icon_me, MyInformationFragment.class);

    private final int resName;
    private final int resIcon;
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
