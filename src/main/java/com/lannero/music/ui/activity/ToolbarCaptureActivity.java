/*
 * Hosts a barcode scanner behind a camera-permission prompt. onCreate inflates the layout, builds
 * a CaptureManager around the DecoratedBarcodeView and wires the back area to finish. On each
 * resume a stored "captureInit" flag chooses between showing a confirm/cancel dialog and starting
 * decoding. Confirming stores "1" and starts a fresh CaptureManager; cancelling stores "0" and
 * closes the screen. The capture field is shared by the lifecycle callbacks, which forward pause,
 * destroy and state saving to whichever manager is current.
 */
package com.lannero.music.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.dialog.CommonDialog;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.util.ActionBarStatusUtil;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ToolbarCaptureActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private RelativeLayout toolbar_back;
    protected Toolbar toolbar;
    private TextView toolbar_title;

    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Holds the last value read from the "captureInit" preference; only "0" triggers the prompt,
     * and any other value starts scanning.
     */
    private String captureInitTag = "0";
    /**
     * Kept from onCreate so the dialog's confirm path can initialise its new CaptureManager with
     * the same saved state.
     */
    private Bundle savedInstanceState;
    /**
     * Set before the dialog is shown and never cleared here, so later resumes of the same instance
     * skip the prompt even while the flag is still "0".
     */
    private boolean captureDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        ActionBarStatusUtil.setDarkStatusWhite(activity,false);
        setContentView(R.layout.activity_capture_toolbar);

        // Every read and write of the captureInit flag goes through this helper, which is bound to
        // one named preference file.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "HiFiMusic");

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // Passing the saved bundle lets the manager restore its own state when the activity is
        // recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        initToolBar();
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Builds the camera-permission prompt; with cancelling turned off, the two button callbacks
     * below decide the result.
     */
    private void showCommonDialog(final Context context) {
        final CommonDialog commonDialog = new CommonDialog(context, "相机权限申请", "该功能将使用照相机权限，请开通相应权限！", "确 定", "取 消");
        commonDialog.show();
        commonDialog.setCancelable(false);
        commonDialog.setClickListener(new CommonDialog.ClickInterface() {
            @Override
            public void doCofirm() {
                // Storing "1" makes every later onResume skip the prompt and go straight to
                // decoding.
                sharedPreferencesHelper.put("captureInit", "1");
                commonDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new manager replaces the one from onCreate and is started at once,
                        // because the onResume that showed the prompt did not call decode or
                        // onResume on any manager.
                        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
                        capture = new CaptureManager(ToolbarCaptureActivity.this, barcodeScannerView);
                        capture.initializeFromIntent(getIntent(), savedInstanceState);
                        capture.decode();
                        capture.onResume();
                    }
                });
            }

            @Override
            public void doCancel() {
                // Stores "0" so the prompt appears again the next time the scanner is opened, then
                // closes the activity.
                sharedPreferencesHelper.put("captureInit", "0");
                commonDialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void processExtraData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume and defaults to "0", so the prompt is shown (once at a
        // time) until it has been confirmed once.
        captureInitTag = sharedPreferencesHelper.getSharedPreference("captureInit", "0").toString();
        if (captureInitTag.equals("0")) {
            if (!captureDialogShowing) {
                captureDialogShowing = true;
                showCommonDialog(this);
            }
        } else {
            // decode() arms the scanner for a result and onResume() starts the camera; both run
            // only once the flag is no longer "0".
            capture.decode();
            capture.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, destroy and state saving are forwarded to the current capture manager, so the
        // scanner follows the activity's lifecycle.
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Up navigation behaves exactly like the back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; normal activity handling runs only when it returns
        // false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void findViews() {

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Rebuilds the toolbar's layout params from its current ones and sets the top margin. Below
     * KitKat the margin is zero; from KitKat on it is the status bar height, which pushes the
     * toolbar below the status bar.
     */
    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = StatusBarCompat.getStatusBarHeight(this);
        }
        toolbar.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);


        // The toolbar shows neither the title nor the up arrow; the separate toolbar_back view
        // handles going back.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }
}
