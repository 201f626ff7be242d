/*
 * Profile screen that places a MyInformationFragment in the container and answers its callbacks by
 * showing or hiding a login popup window. The popup can also be closed by a broadcast, whose
 * receiver is registered in onCreate and unregistered in onDestroy. The options menu either starts
 * a QR code scan through the ZXing integrator, whose result comes back through onActivityResult to
 * ScanQrCodeHelper, or opens settings.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lannero.music.R;
import com.lannero.music.fragment.MyInformationFragment;
import com.lannero.music.helper.ScanQrCodeHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseFragmentActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.ActivityUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ProfileActivity extends BaseFragmentActivity implements MyInformationFragment.OnPopLoginWindowListner,
        MyInformationFragment.VipNearlyTimeUpListener, MyInformationFragment.OnDismissLoginProgressListener {
    private MyInformationFragment myInformationFragment;
    private LoginPopupWindow mLoginPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("我的");
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so it is reused rather than added a second time.
        myInformationFragment = (MyInformationFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (null == myInformationFragment) {
            myInformationFragment = new MyInformationFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), myInformationFragment, R.id.container);
        }
        // The popup is built once per activity instance from fields of the base class, so the
        // callbacks below only show or dismiss it.
        mLoginPopupWindow = new LoginPopupWindow(activity, background_layout, pg);
        // broadcast observe
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onVipNearlyTimeUp(boolean flag) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_scan:
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                // The scan runs in this capture activity instead of the integrator's default one.
                scanIntegrator.setCaptureActivity(ToolbarCaptureActivity.class);
                scanIntegrator.initiateScan();
                return true;
            case R.id.action_setting:
                UIHelper.startSettingActivity(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.lannero.music.receiver.dismissPopupWindow":
                    if (mLoginPopupWindow != null) {
                        mLoginPopupWindow.disMiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ZXing returns null when the result does not belong to its scan request, so other
        // activity results skip the QR handling.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, intent);
        if (result != null) {
            ScanQrCodeHelper.processQrCodeResult(result, this);
        }
    }
}
