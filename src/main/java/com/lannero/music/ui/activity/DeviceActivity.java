/*
 * Hosts the device selection screen: it sets the toolbar title, reads the int extra "DeviceFlag"
 * (1 when absent) and passes it to a new DeviceFragment placed in R.id.container.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lannero.music.R;
import com.lannero.music.fragment.DeviceFragment;
import com.lannero.music.ui.base.BaseFragmentActivity;
import com.lannero.music.util.ActivityUtils;

/**
 * 设备选择界面
 */
public class DeviceActivity extends BaseFragmentActivity {

    private int DeviceFlag=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("连接");
        Intent intent=getIntent();
        DeviceFlag=intent.getIntExtra("DeviceFlag",1);

        // 添加设备选择界面
        DeviceFragment deviceFragment = (DeviceFragment)
                getSupportFragmentManager().findFragmentById(R.id.container);
        // After the activity is recreated, the fragment manager already holds the fragment in the
        // container, so a new one is added only when none is found.
        if (deviceFragment == null) {
            // Create the fragment
            deviceFragment = DeviceFragment.newInstance(DeviceFlag);
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(),
                    deviceFragment,R.id.container);
        }
    }

}
