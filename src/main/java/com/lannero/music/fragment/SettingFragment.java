/*
 * Shows the settings screen built from the preferences XML resource and offers static getters and
 * setters for four boolean options kept in the app's default SharedPreferences. Two preference
 * rows open separate activities for decoder and account settings. The fragment registers itself
 * for preference changes but reacts to none. The static helpers and the screen share state only
 * through the key strings, so callers of the helpers read and write the same default preferences
 * the screen edits.
 */
package com.lannero.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.R;
import com.lannero.music.ui.activity.AccountSettingActivity;
import com.lannero.music.ui.activity.DecoderSettingActivity;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    private static final String TAG=SettingFragment.class.getSimpleName();


    /**
     * Defaults returned by the getters below when their key has never been written, so a missing
     * key reads as these values rather than as false.
     */
    public static final boolean DEFAULT_DEVICE = true;
    public static final boolean ALLOW_MOBITE_PLAY_DEFAULT = false;
    public static final boolean ALLOW_MOBITE_DOWNLOAD_DEFAULT = false;
    public static final boolean ALLOW_CACHE_PLAY = true;
    /**
     * Key strings into the default SharedPreferences; renaming one leaves any value already stored
     * under the old name unread.
     */
    public static final String KEY_DEFAULT_DEVICE = "device_default";
    public static final String KEY_PLAY = "play";
    public static final String KEY_DOWNLOAD = "download";
    public static final String KEY_CACHE = "cache";

    /**
     * The XML must be loaded before findPreference, and both "decoder_option" and
     * "accountSetting_option" must exist in it, because each result is used without a null check.
     * Registering this fragment as a listener makes onSharedPreferenceChanged fire for every key
     * written to the default preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Preference decodeOption = findPreference("decoder_option");
        decodeOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), DecoderSettingActivity.class);
                startActivity(intent);
                // Returning false reports the click as not consumed, so the framework's own
                // handling of the preference still runs after the activity is started.
                return false;
            }
        });
        Preference accountOption = findPreference("accountSetting_option");
        accountOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(intent);
                return false;
            }
        });
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Paints the parent container white before the list view is built; container is used directly,
     * so this relies on the fragment being placed inside a parent view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.setBackgroundColor(getResources().getColor(R.color.color_white));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Empty: changes arrive here but are ignored, so other code sees a new setting only when it
     * next reads it through the getters.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     *
     * @param activity
     *            上下文对象
     * @return true 为允许移动网络播放、false 不允许
     */
    public static boolean isAllowMobilePlay(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_PLAY, ALLOW_MOBITE_PLAY_DEFAULT);
    }

    /**
     * 设置是否允许移动网络播放（3G/4G）
     *
     * @param allowed true 允许播放、false 不允许
     */
    public static void setAllowMobilePlay(Context activity, boolean allowed) {
        // commit() writes synchronously before returning, so a read right after this call sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_PLAY, allowed).commit();
    }

    /**
     *
     * @param activity
     *            上下文对象
     * @return true 为允许移动网络下载、false 不允许
     */
    public static boolean isAllowMobileDownload(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_DOWNLOAD, ALLOW_MOBITE_DOWNLOAD_DEFAULT);
    }

    /**
     * 设置是否允许移动网络下载（3G/4G）
     *
     * @param allowed true 允许下载、false 不允许
     */
    public static void setAllowMobileDownload(Context activity, boolean allowed) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_DOWNLOAD, allowed).commit();
    }

    /**
     * 返回是否在播放时缓存要播放的歌曲
     *
     * @return true 缓存 false 不缓存
     */
    public static boolean isCachePlay(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_CACHE, ALLOW_CACHE_PLAY);
    }

    /**
     * 设置是否在播放时缓存要播放的歌曲
     *
     * @param activity
     *            上下文对象
     * @param allowed true 缓存 false 不缓存
     */
    public static void setCachePlay(Context activity, boolean allowed) {
       PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_CACHE, allowed).commit();
    }

    /**
     * Defaults to true, unlike the two mobile-network options, which default to false.
     */
    public static boolean isDefaultDevice(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_DEFAULT_DEVICE, DEFAULT_DEVICE);
    }

    public static void setDefaultDevice(Context activity, boolean allowed) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_DEFAULT_DEVICE, allowed).commit();
    }
}
