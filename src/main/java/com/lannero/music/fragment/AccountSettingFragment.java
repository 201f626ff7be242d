/*
 * Shows the account settings preference screen and routes its entries to agreement, privacy,
 * partner and account pages. The cancellation and personal entries first check Status.hasLogined;
 * when that is false they ask the host activity to pop the login window. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, listens for three login outcome actions
 * and tells the host to dismiss its login progress. The host activity must implement both nested
 * listener interfaces, because onCreate casts getActivity() to each.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lannero.music.app.Status;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AccountDataActivity;
import com.lannero.music.ui.activity.CancleAccountActivity;
import com.lannero.music.ui.activity.PrivavySetting;

public class AccountSettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "AccountSettingFragment";
    private OnPopLoginWindowListner popLoginWindowListner;
    private OnDismissLoginProgressListener mDismissLoginProgressListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before findPreference. Each key below must exist in
        // preferences_accountsetting, or the lookup returns null and setting its listener throws.
        addPreferencesFromResource(R.xml.preferences_accountsetting);
        // Registered on the activity, so onDestroy must unregister from that same activity.
        registerReceiver();

        // Throws ClassCastException if the host activity does not implement the interface.
        popLoginWindowListner = (OnPopLoginWindowListner) getActivity();
        mDismissLoginProgressListener = (OnDismissLoginProgressListener) getActivity();


        //注销账号
        Preference cancleAccountOption = findPreference("cancleAccount_option");
        cancleAccountOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logged-in users go to the cancellation page; others get the login window from
                // the host.
                if (Status.hasLogined()) {
                    startActivity(new Intent(getActivity(), CancleAccountActivity.class));
                } else {
                    popLoginWindowListner.onPopLoginWindow();
                }

                // Returning false leaves the click unhandled, so the preference's default handling
                // still runs.
                return false;
            }
        });

        //服务协议
        Preference servieAgreementOption = findPreference("Service_agreement_option");
        servieAgreementOption.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIHelper.startServiceAgreement(getActivity());
                return false;
            }
        });

        //隐私政策
        Preference Privacy_policy = findPreference("Privacy_policy_option");
        Privacy_policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIHelper.startPrivacy(getActivity());
                return false;
            }
        });

        //隐私设置
        Preference Privacy_setting = findPreference("Privacy_setting_option");
        Privacy_setting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PrivavySetting.class));
                return false;
            }
        });

        //合作媒体
        Preference partners = findPreference("Partners_option");
        partners.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UIHelper.startPartners(getActivity());
                return false;
            }
        });

        //个人设置
        Preference Personla_setting = findPreference("Personal_option");
        Personla_setting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same login gate as the cancellation entry, here leading to the account data
                // page.
                if (Status.hasLogined()) {
                    startActivity(new Intent(getActivity(), AccountDataActivity.class));
                } else {
                    popLoginWindowListner.onPopLoginWindow();
                }
                return false;
            }
        });


        // Registers this fragment for preference changes; onSharedPreferenceChanged handles no
        // key.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.login.success");
        intentFilter.addAction("com.lannero.music.receiver.login");
        intentFilter.addAction("com.lannero.music.wxlogin.denied");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tints the parent container, not the fragment's own view, and needs a non-null container.
        container.setBackgroundColor(getResources().getColor(R.color.translucent_white));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity() still returns the activity used
        // for registering.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * Implemented by the host activity to show the login window when a gated entry is tapped.
     */
    public interface OnPopLoginWindowListner {
        void onPopLoginWindow();
    }


    /**
     * Implemented by the host activity; called when any of the three login broadcasts arrives.
     */
    public interface OnDismissLoginProgressListener {
        void onDismissLoginProgress();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every filtered action leads to the same call; the success case is kept apart but
            // behaves the same.
            switch (action) {
                case "com.lannero.music.login.success":
                    mDismissLoginProgressListener.onDismissLoginProgress();
                    break;

                case "com.lannero.music.wxlogin.denied":
                case "com.lannero.music.receiver.login":
                    mDismissLoginProgressListener.onDismissLoginProgress();
                    break;
            }


        }
    };
}
