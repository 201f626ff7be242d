/*
 * Shows the output-device screen, where the user picks wired 3.5 mm, USB OTG, Bluetooth or DLNA
 * output, and keeps the four icons in step with what ConnectionHelper reports. The broadcast
 * receiver, onResume and the popups (through onRefreshDevice) all funnel into
 * makeClearConnectedDevice, which repaints the icons. The receiver is registered in onCreate and
 * unregistered in onDestroy. findViews uses AppContext flags and the static deviceFlag to choose
 * which rows and texts appear. In basic mode a single entry replaces the device rows and opens a
 * consent dialog; accepting it leaves basic mode, initialises the player stack and restarts into
 * DeviceActivity.
 */
package com.lannero.music.fragment;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.core.ijkplayer.IjkPlayer;
import com.lannero.music.helper.ConnectionHelper;
import com.lannero.music.helper.ScanQrCodeHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AutoLinkStyleTextView;
import com.lannero.music.ui.activity.DeviceActivity;
import com.lannero.music.ui.activity.ToolbarCaptureActivity;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.dialog.PrivacyDialog;
import com.lannero.music.ui.popwindow.BluetoothPopupWindow;
import com.lannero.music.ui.popwindow.DlnaDeviceListPopupWindow;
import com.lannero.music.ui.popwindow.OtgPopupWindow;
import com.lannero.music.ui.popwindow.RefreshDeviceListener;
import com.lannero.music.ui.popwindow.ThreePointFiveMMPopupWindow;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.InitSDKUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.record.PlayRecordManager;

/**
 * Description: 连接设备的fragment
 */
public class DeviceFragment extends BaseFragment implements RefreshDeviceListener {
    private static final String TAG = DeviceFragment.class.getSimpleName();
    private static final int OPTION_3_POINT_5 = 1;
    private static final int OPTION_OTG = 2;
    private static final int OPTION_BLUETOOTH = 3;
    private static final int OPTION_DLNA = 4;
    private ImageView iv_3point5mm;
    private ImageView iv_otg;
    private ImageView iv_bluetooth;
    private ImageView iv_dlna;
    private ConnectionHelper mConnectionHelper;
    private ImageView iv_scan_qr;
    private DlnaDeviceListPopupWindow dlnaDeviceListPopupWindow;
    private View rl_bg_shebei;
    private ImageView iv_setting;
    private ImageView iv_carlife;
    private LinearLayout ll_bluetooth;
    private LinearLayout ll_second_row;
    private LinearLayout ll_setting;
    private AutoLinkStyleTextView autoLinkStyleTextView;
    /**
     * Shared by every instance because it is static. newInstance writes it and findViews reads it,
     * so the latest newInstance call decides whether the privacy text shows: 0 shows it, any other
     * value hides it.
     */
    private static int deviceFlag = 1;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private TextView all_in_one;

    /**
     * 0:提示提示，1：不提示
     */
    public static DeviceFragment newInstance(int flag) {
        // The flag is written before construction, so it is already set when findViews runs for
        // the returned instance.
        deviceFlag = flag;
        return new DeviceFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences file that doCofirm later writes the comeFromBasicMode key into.
        sharedPreferencesHelper = new SharedPreferencesHelper(getApplication(), "HiFiMusic");
        // One receiver covers six actions: both Bluetooth profiles, wired headset plug, the app's
        // DLNA state broadcast, and USB attach and detach. It is registered on the host activity,
        // so onDestroy must unregister it from the same activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("com.lannero.music.action.DLNA_STATE_CHANGED");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getActivity().registerReceiver(headsetPlugReceiver, filter);
        mConnectionHelper = ConnectionHelper.getInstance();
        getArguments();
        // Created once and reused by every onDlnaClick. Its listener routes refresh requests back
        // to onRefreshDevice.
        dlnaDeviceListPopupWindow = new DlnaDeviceListPopupWindow(getActivity());
        dlnaDeviceListPopupWindow.setRefreshDeviceListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on each return to the foreground, so the icons match the current connections
        // even if they changed while another screen was shown.
        makeClearConnectedDevice();
    }

    /**
     * Uses the icon fields set in findViews, so it may only run once the view exists. When output
     * is not local, the DLNA icon takes its _negative variant and the other three keep their
     * defaults. Otherwise DLNA is default and each of the other three switches to _negative only
     * while ConnectionHelper reports it connected.
     */
    private void makeClearConnectedDevice() {
        if (!AppContext.getMyContext().isLocalDevice()) {
            iv_dlna.setImageResource(R.drawable.selector_dlna_negative);
            iv_otg.setImageResource(R.drawable.selector_usb_otg);
            iv_bluetooth.setImageResource(R.drawable.selector_blue_tooth);
            iv_3point5mm.setImageResource(R.drawable.selector_3point5);
        } else {
            // All four icons are reset before the checks, so a device that has just disconnected
            // loses its highlight. For example, with Bluetooth and wired connected and OTG not,
            // Bluetooth and 3.5 mm end up _negative and OTG stays default.
            iv_dlna.setImageResource(R.drawable.selector_dlna);
            iv_otg.setImageResource(R.drawable.selector_usb_otg);
            iv_bluetooth.setImageResource(R.drawable.selector_blue_tooth);
            iv_3point5mm.setImageResource(R.drawable.selector_3point5);


            if (mConnectionHelper.isBluetoothConnected()) {
                iv_bluetooth.setImageResource(R.drawable.selector_blue_tooth_negative);
            }
            if (mConnectionHelper.isWiredHeadsetConnected()) {
                iv_3point5mm.setImageResource(R.drawable.selector_3point5_negative);
            }
            if (mConnectionHelper.isOtgConnected()) {
                iv_otg.setImageResource(R.drawable.selector_usb_otg_negative);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only once and then cached. Later calls return the same
        // rootView, and super.onCreateView runs only on that first inflation, after rootView is
        // assigned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_device, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }



    @Override
    public void processExtraData() {//do nothing

    }

    @Override
    public void findViews() {
        rl_bg_shebei = rootView.findViewById(R.id.rl_bg_shebei);
        iv_3point5mm = (ImageView) rootView.findViewById(R.id.iv_3point5mm);
        iv_otg = (ImageView) rootView.findViewById(R.id.iv_otg);
        iv_bluetooth = (ImageView) rootView.findViewById(R.id.iv_bluetooth);
        iv_dlna = (ImageView) rootView.findViewById(R.id.iv_dlna);
        iv_scan_qr = (ImageView) rootView.findViewById(R.id.iv_scan_qr);
        ll_bluetooth = (LinearLayout) rootView.findViewById(R.id.ll_bluetooth);
        all_in_one = (TextView) rootView.findViewById(R.id.all_in_one);
        iv_setting = (ImageView) rootView.findViewById(R.id.iv_setting);
        ll_setting = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        // Whether the settings row shows is taken from a global AppContext flag each time the
        // views are looked up.
        if (AppContext.isDeviceFragment_ll_setting_Visible) {
            ll_setting.setVisibility(View.VISIBLE);
        } else {
            ll_setting.setVisibility(View.GONE);
        }
        iv_carlife = (ImageView) rootView.findViewById(R.id.iv_carlife);
        ll_second_row = (LinearLayout) rootView.findViewById(R.id.ll_second_row);

        ll_second_row.setVisibility(View.VISIBLE);
        // Basic mode hides the Bluetooth entry and the second row and shows only all_in_one, whose
        // click opens the consent dialog.
        if (AppContext.comeFromBasicMode) {
            ll_bluetooth.setVisibility(View.GONE);
            ll_second_row.setVisibility(View.GONE);
            all_in_one.setVisibility(View.VISIBLE);
        } else {
            ll_bluetooth.setVisibility(View.VISIBLE);
            ll_second_row.setVisibility(View.VISIBLE);
            all_in_one.setVisibility(View.GONE);
        }
        autoLinkStyleTextView = (AutoLinkStyleTextView) rootView.findViewById(R.id.privacy);
        autoLinkStyleTextView.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
            @Override
            public void onClick(int index) {
                // The index is the clicked link's position in the text: 0 opens the privacy page,
                // 1 the service agreement, and any other index does nothing.
                if (index == 0) {
                    UIHelper.startPrivacy(getActivity());
                } else if (index == 1) {
                    UIHelper.startServiceAgreement(getActivity());
                }
            }
        });
        if (deviceFlag == 0) {//0:提示，1：不提示
            autoLinkStyleTextView.setVisibility(View.VISIBLE);
        } else {
            autoLinkStyleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setViewListener() {
        // Every listener is this fragment, so all taps reach the onClick switch below.
        iv_3point5mm.setOnClickListener(this);
        iv_otg.setOnClickListener(this);
        iv_bluetooth.setOnClickListener(this);
        iv_dlna.setOnClickListener(this);
        rl_bg_shebei.setOnClickListener(this);
        iv_scan_qr.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_carlife.setOnClickListener(this);
        all_in_one.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The background area opens a web page about 24-bit playback, and
        // each device icon opens its own popup.
        switch (view.getId()) {
            case R.id.rl_bg_shebei:
                UIHelper.startMagazineWebViewActivity(getActivity(), "http://www.music-vendor.example/activity/thirdParty/x1/24bitandroid.html", "24bit播放说明", null, true);
                break;
            case R.id.iv_3point5mm:
                on3point5Click();
                break;
            case R.id.iv_otg:
                onOtgClick();
                break;
            case R.id.iv_bluetooth:
                onBluetoothClick();
                break;
            case R.id.iv_dlna:
                onDlnaClick();
                break;

            case R.id.iv_scan_qr:
                // Starts a scan with a custom capture activity. The result comes back to this
                // fragment's onActivityResult rather than the activity's.
                IntentIntegrator.forSupportFragment(DeviceFragment.this).setCaptureActivity(ToolbarCaptureActivity.class).initiateScan();
                break;
            case R.id.iv_setting:
                UIHelper.startSettingActivity(getActivity());
                break;
            case R.id.all_in_one:
                showPrivacyDialog(getActivity());
                break;
            default:
                break;
        }
    }

    private void onOtgClick() {
        // The popup receives the OTG state as it is at opening time. Its refresh callback then
        // repaints the icons through onRefreshDevice.
        OtgPopupWindow otgPopupWindow = new OtgPopupWindow(rootView, getActivity(), mConnectionHelper.isOtgConnected());
        otgPopupWindow.show();
        otgPopupWindow.setRefreshDeviceListener(this);
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every handled action ends in makeClearConnectedDevice. For both Bluetooth actions a
            // toast appears only when the headset profile reports STATE_CONNECTED, but the icons
            // are repainted in all cases.
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    || BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) != BluetoothHeadset.STATE_DISCONNECTED
                        && adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED) {
                    ToastHelper.getInstance().showShortToast("蓝牙连接");
                }
                makeClearConnectedDevice();

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Plug broadcasts without a "state" extra cause no repaint.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 2);
                    if (state != 0) {
                        state = intent.getIntExtra("state", 2);
                    }
                    makeClearConnectedDevice();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                makeClearConnectedDevice();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                makeClearConnectedDevice();
            } else if ("com.lannero.music.action.DLNA_STATE_CHANGED".equals(action)) {
                makeClearConnectedDevice();
            }

        }
    };


    private void on3point5Click() {
        // Same pattern as the OTG popup, but with the wired-headset state taken when the popup
        // opens.
        final ThreePointFiveMMPopupWindow threePointFiveMMPopupWindow = new ThreePointFiveMMPopupWindow(rootView, getActivity(), mConnectionHelper.isWiredHeadsetConnected());
        threePointFiveMMPopupWindow.show();
        threePointFiveMMPopupWindow.setRefreshDeviceListener(this);
    }

    private void onBluetoothClick() {
        final BluetoothPopupWindow bluetoothPopupWindow = new BluetoothPopupWindow(rootView, getActivity(), mConnectionHelper.isBluetoothConnected());
        bluetoothPopupWindow.show();
        bluetoothPopupWindow.setRefreshDeviceListener(this);
    }

    private void onDlnaClick() {
        // Shows the reused DLNA popup at the bottom centre of the window holding iv_dlna, with
        // zero offsets.
        dlnaDeviceListPopupWindow.showAtLocation(iv_dlna, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Both go through getActivity(), so the receiver
        // is removed from the activity it was added to.
        getActivity().unregisterReceiver(headsetPlugReceiver);
    }


    @Override
    public void onRefreshDevice() {
        makeClearConnectedDevice();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for request codes that do not belong to the scanner, and
        // those results are passed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            Log.e(TAG, "onActivityResult: " + result.getContents());
            // The parsed result, including its contents, is handed to ScanQrCodeHelper together
            // with the host activity.
            ScanQrCodeHelper.processQrCodeResult(result, getActivity());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPrivacyDialog(Context context) {
        SpannableStringBuilder stringStyle = new SpannableStringBuilder("不同意");
        ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#62839A"));
        // The span runs from 0 to 3, which covers all three characters of the label, so the whole
        // decline text is recoloured.
        stringStyle.setSpan(styleSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        final PrivacyDialog mDialog = new PrivacyDialog(context, "同意", stringStyle);
        mDialog.show();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        mDialog.setCancelable(false);
        mDialog.setClickListener(new PrivacyDialog.ClickInterface() {//同意后hifi播放器
            @Override
            public void doCofirm() {
                // The order matters. Basic mode is persisted as off and the local-decoder flag
                // cleared first, and any online playback is stopped. The global flag and the
                // player stack are then set up, and only after that does checkPermission restart
                // into DeviceActivity and finish this activity.
                sharedPreferencesHelper.put("comeFromBasicMode", false);
                DataManager.getInstance().putBoolean("isUseLocalDecoder", false);
                if (OnlinePlayer.getInstance().isPlaying()) {
                    OnlinePlayer.getInstance().stopService();
                }
                AppContext.comeFromBasicMode = false;
                initVideoPlayer();
                checkPermission();
                mDialog.dismiss();
            }

            @Override
            public void doCancel() {
                // Declining sets basic mode and the local-decoder flag in memory and in
                // DataManager, but writes nothing to sharedPreferencesHelper.
                AppContext.comeFromBasicMode = true;
                DataManager.getInstance().putBoolean("isUseLocalDecoder", true);
                mDialog.dismiss();
            }
        });

    }

    private void initVideoPlayer() {
        // Initialises the playback libraries with the activity as context and turns on play
        // recording. At most 100 records are kept.
        PlayerConfig.setUseDefaultNetworkEventProducer(true);
        PlayerLibrary.init(getActivity());
        IjkPlayer.init(getActivity());
        PlayerConfig.playRecord(true);
        PlayRecordManager.setRecordConfig(new PlayRecordManager.RecordConfig.Builder()
                .setMaxRecordCount(100)
                .build());
    }

    private void checkPermission() {
        // From Android M on, permissions are granted at runtime: hasPermission is stored as false
        // and initSDK is not called here. Below M, permissions come at install, so the flag is
        // true and the SDK is initialised at once. Both branches start DeviceActivity and finish
        // the current activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DataManager.getInstance().putBoolean("hasPermission", false);
            startActivity(new Intent(getActivity(), DeviceActivity.class));
            getActivity().finish();
        } else {
            DataManager.getInstance().putBoolean("hasPermission", true);
            InitSDKUtil.initSDK(getActivity());
            startActivity(new Intent(getActivity(), DeviceActivity.class));
            getActivity().finish();
        }
    }
}
