package com.lannero.music.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.util.DataManager;
import com.umeng.commonsdk.UMConfigure;

/**
 * Privacy settings (account settings): read the privacy policy, manage the app's system
 * permissions, or withdraw the privacy consent. Withdrawing does what declining does at the
 * first start: the app falls back to basic mode (local decoder, no SDKs) until the user agrees
 * again there.
 */
public class PrivavySetting extends TranslucentStatusBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_setting;
    }

    @Override
    public void setViewListener() {
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_privacy_permission).setOnClickListener(this);
        findViewById(R.id.tv_privacy_withdraw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tv_privacy_policy:
                UIHelper.startPrivacy(this);
                break;
            case R.id.tv_privacy_permission:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                break;
            case R.id.tv_privacy_withdraw:
                DialogHelper.getConfirmDialog(this, "撤回同意后将进入基础模式，仅可浏览和播放部分内容，是否继续？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                withdrawConsent();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void withdrawConsent() {
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
        AppContext.comeFromBasicMode = true;
        DataManager.getInstance().putBoolean("isUseLocalDecoder", true);
        new SharedPreferencesHelper(this, "HiFiMusic").put("comeFromBasicMode", true);
        if (OnlinePlayer.getInstance().isPlaying()) {
            OnlinePlayer.getInstance().stopService();
        }
        Intent intent = new Intent(this, BasicModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
