/*
 * Lists account-data entries under a back button. Tapping the user, device, app or content entry
 * opens UserDataActivity with a "title" extra and a "type" extra naming that entry. The account
 * and platform entries are hidden, and this activity is the click listener for every entry.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;

public class AccountDataActivity extends TranslucentStatusBarPlayingBarActivity {
    private TextView userDetail, deviceDetail, appDetail, accountDetail, platformDetail, contentDetail;
    private RelativeLayout toolbar_back;

    @Override
    public void findViews() {
        super.findViews();
        userDetail = (TextView) findViewById(R.id.userDetail);
        deviceDetail = (TextView) findViewById(R.id.deviceDetail);
        appDetail = (TextView) findViewById(R.id.appDetail);
        accountDetail = (TextView) findViewById(R.id.accountDetail);
        // Hidden here, yet setViewListener still attaches the listener to these two entries.
        accountDetail.setVisibility(View.GONE);
        platformDetail = (TextView) findViewById(R.id.platformDetail);
        platformDetail.setVisibility(View.GONE);
        contentDetail = (TextView) findViewById(R.id.contentDetail);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public void setViewListener() {
        // Passing this works because the activity handles the clicks itself in onClick below.
        userDetail.setOnClickListener(this);
        deviceDetail.setOnClickListener(this);
        appDetail.setOnClickListener(this);
        accountDetail.setOnClickListener(this);
        platformDetail.setOnClickListener(this);
        contentDetail.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accountdata;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.userDetail) {
            intent.putExtra("title", "个人资料");
            // Each "type" value matches the entry's view id name, for example "deviceDetail" for
            // the device entry, and each entry carries its own title.
            intent.putExtra("type", "userDetail");
        } else if (v.getId() == R.id.deviceDetail) {
            intent.putExtra("title", "当前设备信息");
            intent.putExtra("type", "deviceDetail");

        } else if (v.getId() == R.id.appDetail) {
            intent.putExtra("title", "应用信息");
            intent.putExtra("type", "appDetail");

        } else if (v.getId() == R.id.accountDetail) {
        } else if (v.getId() == R.id.platformDetail) {
        } else if (v.getId() == R.id.contentDetail) {
            intent.putExtra("title", "内容及互动");
            intent.putExtra("type", "contentDetail");
        }
        intent.setClass(this, UserDataActivity.class);
        startActivity(intent);
    }
}
