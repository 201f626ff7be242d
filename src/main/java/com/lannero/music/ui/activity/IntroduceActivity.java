/*
 * Startup screen that chooses the first route. On first launch (stored "hifiInit" still "0") it
 * shows a privacy dialog: agreeing sets up the video player and runs checkPermission, while
 * declining switches to basic mode. Later launches take the same two paths from the stored
 * comeFromBasicMode flag. Both paths reach showIntroduction, which shows an image slider when the
 * version code is newer than the stored one and otherwise requests the device flag at once.
 * getDeviceFlag's response picks the next activity and finishes this one, with settings kept in
 * SharedPreferencesHelper under "HiFiMusic" and in DataManager.
 */
package com.lannero.music.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.ResultForInt;
import com.lannero.music.core.ijkplayer.IjkPlayer;
import com.lannero.music.helper.PackageHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.service.BusinessService;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.dialog.PrivacyDialog;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.InitSDKUtil;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.record.PlayRecordManager;
import com.rd.PageIndicatorView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class IntroduceActivity extends BaseActivity {
    /**
     * DataManager key for the version code that last showed the slider.
     */
    private static final String PREFERENCE_OLD_VERSION = "oldVersion";
    public static final String WEChAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String YZ_UA = "YOUR_YZ_UA";
    private static final String AppSecret = "YOUR_APP_SECRET";
    public static IWXAPI iwxapi;
    /**
     * Makes showIntroduction run its work only once per activity instance.
     */
    private boolean isShowIntroductionCalled;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * True until checkPermission has run once; persisted in DataManager.
     */
    private boolean getPermissionFirst = true;
    /**
     * Whether checkPermission initialises the SDKs on later runs; persisted in DataManager.
     */
    private boolean hasPermission = true;
    /**
     * Stays "0" until the privacy dialog is answered either way.
     */
    private String hifiInitTag = "0";
    private boolean comeFromBasicMode = false;
    private Handler handler = new Handler();
    private PageIndicatorView mPageIndicatorView;
    private LoopingViewPager mViewPager;
    /**
     * Drawable ids for the slider pages; the last page continues on click.
     */
    public Integer[] sliderImage = {R.drawable.introduce_devices};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarStatusUtil.translucentNavigationBarAndStatusBar(this, true);
        //初始化配置
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "HiFiMusic");
        getPermissionFirst = DataManager.getInstance().getBoolean("getPermissionFirst", true);
        hasPermission = DataManager.getInstance().getBoolean("hasPermission", false);
        hifiInitTag = sharedPreferencesHelper.getSharedPreference("hifiInit","0").toString();
        comeFromBasicMode = (boolean) sharedPreferencesHelper.getSharedPreference("comeFromBasicMode", false);
        // Copied into AppContext so the static getDeviceFlag can read it.
        AppContext.comeFromBasicMode = comeFromBasicMode;
        Log.i("xcvb", "comeFromBasicMode: " + comeFromBasicMode);


        PicassoHelper.initialize(this);
        setGraySheme();
        // First launch goes to the privacy dialog; basic mode goes straight to showIntroduction
        // with no player or SDK setup; otherwise the player is set up and checkPermission ends in
        // showIntroduction.
        if(hifiInitTag.equals("0")){//如果是首次进入
            showPrivacyDialog(this);
        }else{
            if(comeFromBasicMode){
                showIntroduction();
            }else{
                initVideoPlayer();
                checkPermission();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showIntroduction() {
        if (isShowIntroductionCalled) {
            return;
        }
        isShowIntroductionCalled = true;
        // A fresh install has no stored value, which reads as 0, so any positive version code
        // shows the slider; storing the current code skips it on the next launch.
        if (PackageHelper.getVersionCode(IntroduceActivity.this) > DataManager.getInstance().getInt(PREFERENCE_OLD_VERSION, 0)) {
            initSlider();
            DataManager.getInstance().putInt(PREFERENCE_OLD_VERSION, PackageHelper.getVersionCode(IntroduceActivity.this));
        } else {
            // With no slider, the device-flag request starts at once with nextScreen 1.
            getDeviceFlag("1.3.8", this,1);
        }
    }

    /** * 初始化启动页面显示的图片 */
    private void initSlider() {

        mViewPager = (LoopingViewPager) findViewById(R.id.viewpager);
        mPageIndicatorView = (PageIndicatorView) findViewById(R.id.indicator);
        List<Integer> list = Arrays.asList(sliderImage);
        // isInfinite is false, so the pages do not loop.
        mViewPager.setAdapter(new IntroductionAdapter(this, list, false));
        mPageIndicatorView.setCount(mViewPager.getIndicatorCount());
        mViewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
                mPageIndicatorView.setProgress(selectingPosition, progress);
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
            }
        });
    }

    /**
     * Static, so it holds no activity reference; it calls the static getDeviceFlag with its
     * context, which is the activity passed in initSlider.
     */
    static class IntroductionAdapter extends LoopingPagerAdapter<Integer> {

        public IntroductionAdapter(Context context, List<Integer> itemList,
                                   boolean isInfinite) {
            super(context, itemList, isInfinite);
        }

        @Override
        protected View inflateView(int viewType, ViewGroup container, int listPosition) {
            return LayoutInflater.from(context).inflate(R.layout.item_introduce, null);
        }

        @Override
        protected void bindView(View convertView, int listPosition, int viewType) {
            final ImageView ivIntroduce = convertView.findViewById(R.id.iv_introduce);
            ivIntroduce.setImageResource(itemList.get(listPosition));
            // Only the last page gets the click that continues; with one image that is the only
            // page.
            if (listPosition == itemList.size() - 1) {
                convertView.setOnClickListener(v -> getDeviceFlag("1.3.8", context,2));
            }
        }
    }

    private void checkPermission() {
        // First run: from Android 6.0 (API 23) permissions are granted at runtime, so
        // hasPermission is stored false and the SDKs are not initialised here. Below that they are
        // granted at install, so the SDKs are initialised at once.
        if (getPermissionFirst) {
            getPermissionFirst = false;
            DataManager.getInstance().putBoolean("getPermissionFirst", getPermissionFirst);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPermission = false;
                DataManager.getInstance().putBoolean("hasPermission", hasPermission);
                showIntroduction();
            } else {
                hasPermission = true;
                InitSDKUtil.initSDK(this);
                DataManager.getInstance().putBoolean("hasPermission", hasPermission);
                showIntroduction();
            }
        } else {
            // Later runs initialise the SDKs only if the first run stored hasPermission true.
            if (hasPermission) {
                InitSDKUtil.initSDK(this);
            }
            showIntroduction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("xxcvb", "Introduce-onActivityResult: ");
    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void processExtraData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews() {
    }

    /**
     * context must be an Activity, because it is cast in order to finish it. nextScreen=1 (from
     * showIntroduction) routes to SplashActivity; nextScreen=2 (from the slider) routes to Main2Activity.
     */
    private static void getDeviceFlag(String version, final Context context, int nextScreen) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getDeviceFlag(version), "getDeviceFlag", new OkHttpClientManager.GsonResultCallback<ResultForInt>() {
            @Override
            public void onError(Call request, Exception e, int errcode) {
                // A failed request still routes to the device activity and finishes, so the user
                // is not left here.
                Toast.makeText(context, "访问网络失败：" + errcode, Toast.LENGTH_LONG).show();
                UIHelper.startDeviceActivity(context,0);
                ((Activity)context).finish();
            }

            @Override
            public void onResponse(Call call, ResultForInt resultForInt) {
                // A null body, or a result other than 0 or 1, starts no activity and leaves this
                // one open.
                if (resultForInt == null) return;
                // 0 opens the device screen with its settings area shown. 1 hides that area, then
                // basic mode opens BasicModeActivity and otherwise nextScreen picks the screen.
                if (resultForInt.getResult() == 0) {
                    AppContext.isDeviceFragment_ll_setting_Visible = true;
                    UIHelper.startDeviceActivity(context,0);
                    ((Activity)context).finish();
                } else if (resultForInt.getResult() == 1) {
                    AppContext.isDeviceFragment_ll_setting_Visible = false;
                    if(AppContext.comeFromBasicMode) {
                        context.startActivity(new Intent(context, BasicModeActivity.class));
                        ((Activity)context).finish();
                    }else{
                        if(nextScreen==1){
                            context.startActivity(new Intent(context, SplashActivity.class));
                        }else{
                            context.startActivity(new Intent(context, Main2Activity.class));
                        }
                        ((Activity)context).finish();

                    }
                }
            }
        });
    }

    private void showPrivacyDialog(Context context) {
        // Label for the decline button, coloured over its full length.
        String partOne = "不同意并进入基础模式";
        SpannableStringBuilder style = new SpannableStringBuilder(partOne);
        // 设置颜色
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#62839A")), 0, "不同意并进入基础模式".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        PrivacyDialog privacyDialog = new PrivacyDialog(context, "同意", style);
        privacyDialog.show();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        privacyDialog.setCancelable(false);
        privacyDialog.setClickListener(new PrivacyDialog.ClickInterface(){
            @Override
            public void doCofirm() {
                Log.i("xcvb", "doCofirm-->");
                // Both choices set hifiInit to "1", so the dialog appears only on the first
                // launch.
                sharedPreferencesHelper.put("hifiInit", "1");
                //初始化视频播放器
                initVideoPlayer();

                //授权后需要判断权限
                checkPermission();

                AppContext.comeFromBasicMode = false;
                // Agreeing turns the local decoder off; declining turns it on.
                DataManager.getInstance().putBoolean("isUseLocalDecoder", false);
                sharedPreferencesHelper.put("comeFromBasicMode", false);
                privacyDialog.dismiss();
            }
            @Override
            public void doCancel(){
                sharedPreferencesHelper.put("hifiInit", "1");
                // Declining reports a refused policy grant through UMConfigure and skips player
                // setup and checkPermission.
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
                privacyDialog.dismiss();
                AppContext.comeFromBasicMode = true;
                DataManager.getInstance().putBoolean("isUseLocalDecoder", true);
                sharedPreferencesHelper.put("comeFromBasicMode", true);
                showIntroduction();
            }
        });
    }

    //初始化视频播放器
    private void initVideoPlayer() {
        PlayerConfig.setUseDefaultNetworkEventProducer(true);
        PlayerLibrary.init(this);
        IjkPlayer.init(this);
        PlayerConfig.playRecord(true);
        // Play records are kept, capped at 100 entries.
        PlayRecordManager.setRecordConfig(new PlayRecordManager.RecordConfig.Builder().setMaxRecordCount(100).build());
    }

    private void setGraySheme(){
        // Asks BusinessService to run its setGraySheme action before any routing.
        Intent intent = new Intent(this, BusinessService.class);
        intent.putExtra("action","setGraySheme");
        startService(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduce_new;
    }


}
