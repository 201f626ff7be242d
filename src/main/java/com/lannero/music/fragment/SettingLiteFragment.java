package com.lannero.music.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The short settings list of SettingActivityLite: the network and cache switches only. They use
 * SettingFragment's keys and defaults, so SettingFragment's static getters read what is set here.
 */
public class SettingLiteFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(screen);
        addSwitch(screen, SettingFragment.KEY_PLAY, "移动网络下播放", SettingFragment.ALLOW_MOBITE_PLAY_DEFAULT);
        addSwitch(screen, SettingFragment.KEY_DOWNLOAD, "移动网络下下载", SettingFragment.ALLOW_MOBITE_DOWNLOAD_DEFAULT);
        addSwitch(screen, SettingFragment.KEY_CACHE, "边听边缓存", SettingFragment.ALLOW_CACHE_PLAY);
    }

    private void addSwitch(PreferenceScreen screen, String key, String title, boolean defaultValue) {
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
    }
}
