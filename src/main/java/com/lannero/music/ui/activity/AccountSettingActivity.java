/*
 * Places an AccountSettingFragment in the container view and serves as that fragment's callback
 * target, showing a LoginPopupWindow when asked and dismissing it when asked. findViews builds the
 * popup after super.findViews, from the inherited activity, background_layout and pg fields, so
 * the callbacks only take effect once findViews has run.
 */
package com.lannero.music.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.R;
import com.lannero.music.fragment.AccountSettingFragment;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

public class AccountSettingActivity extends TranslucentStatusBarPlayingBarActivity implements AccountSettingFragment.OnPopLoginWindowListner, AccountSettingFragment.OnDismissLoginProgressListener {
    /**
     * Null until findViews runs; both callbacks check for null, so a call made before then does
     * nothing.
     */
    private LoginPopupWindow mLoginPopupWindow;

    private RelativeLayout toolbar_back;

    @Override
    public void findViews() {
        super.findViews();

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new fragment is added on every findViews call; it is committed at once, not added to
        // the back stack.
        AccountSettingFragment accountSetting = new AccountSettingFragment();

        fragmentTransaction.add(R.id.container, accountSetting);
        fragmentTransaction.commit();

        mLoginPopupWindow = new LoginPopupWindow(activity, background_layout, pg);

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPopLoginWindow() {
        if (mLoginPopupWindow != null) {
            mLoginPopupWindow.show();
        }
    }

    @Override
    public void onDismissLoginProgress() {
        if (mLoginPopupWindow != null) {
            mLoginPopupWindow.disMiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accountsetting;
    }

}
