package com.lannero.music.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.DataManager;

/**
 * The member card ("一卡通") page: the user's streaming VIP and download add-on as last loaded
 * (isVip, VIPLeftDay, DownloadLeftCount), with the ways to buy either on the VIP pages. Buying
 * needs a login.
 */
public class YikaitongActivity extends LoginWindowActivity {
    private TextView mVipView;
    private TextView mDownloadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yikaitong;
    }

    @Override
    public void findViews() {
        super.findViews();
        mVipView = (TextView) findViewById(R.id.tv_yikaitong_vip);
        mDownloadView = (TextView) findViewById(R.id.tv_yikaitong_download);
        loginPopupWindow = new LoginPopupWindow(this, toolbar, pg);
    }

    @Override
    public void setViewListener() {
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.tv_yikaitong_open_vip).setOnClickListener(this);
        findViewById(R.id.tv_yikaitong_open_download).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager dm = DataManager.getInstance();
        boolean logined = Status.hasLogined();
        mVipView.setText(!logined ? "登录后查看会员状态"
                : dm.getIsVip() ? "会员剩余" + dm.getInt("VIPLeftDay", 0) + "天" : "尚未开通会员");
        mDownloadView.setText(logined ? "下载剩余" + dm.getInt("DownloadLeftCount", 0) + "首" : "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_back) {
            finish();
        } else if (!Status.hasLogined()) {
            loginPopupWindow.show();
        } else {
            // true opens the streaming VIP page, false the download add-on page.
            UIHelper.startVipWebViewActivity(this, id == R.id.tv_yikaitong_open_vip);
        }
    }
}
