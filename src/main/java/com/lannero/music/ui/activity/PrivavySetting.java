/*
 * Screen with a back control and a privacy policy link; both go through this activity's onClick.
 */
package com.lannero.music.ui.activity;

import android.view.View;

import com.lannero.music.R;
import com.lannero.music.ui.UIHelper;

/**
 * Privacy settings (account settings): back, and the privacy policy.
 */
public class PrivavySetting extends TranslucentStatusBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_setting;
    }

    @Override
    public void setViewListener() {
        // Both views share one listener, and onClick switches on the view id.
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tv_privacy_policy:
                // The screen stays open underneath, so Back from the policy returns here.
                UIHelper.startPrivacy(this);
                break;
            default:
                break;
        }
    }
}
