/*
 * Base for activities. onCreate runs a fixed chain of overridable hooks: hasActionBar,
 * onBeforeSetContentLayout, setContentView from getLayoutId, initActionBar, init, then receiver
 * registration, findViews, setViewListener and processExtraData. It also tracks the return from a
 * share. A caller sets setSharing(true) before leaving for the share app. If the flag is set,
 * onRestart waits 200 ms and calls doShareTask when the activity is still not resumed, and
 * doShareTask posts the share task for a logged-in user. When playback is not on the local device,
 * the volume keys are sent to the remote renderer. The class also keeps a lazily created wait
 * dialog and a login progress dialog, and turns the window gray on two named screens when a
 * preference is on.
 */
package com.lannero.music.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.BaseResult;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.interf.BaseViewInterface;
import com.lannero.music.interf.DialogControl;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class BaseActivity extends AppCompatActivity implements DialogControl, View.OnClickListener, BaseViewInterface {
    public static final String INTENT_ACTION_EXIT_APP = "INTENT_ACTION_EXIT_APP";
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so these values are shared by all activities for the life of the process. This class
     * only declares them.
     */
    public static List<String> musicIdList = new ArrayList<>();
    public static String currentPlaylistId = "";
    public static String currentPlaylistName = "";
    public static String comeFrom = "";
    protected ActionBar mActionBar;
    protected LayoutInflater mInflater;
    protected Activity activity;
    private boolean _isVisible;
    private ProgressDialog _waitDialog;
    private TextView mTvActionTitle;
    private boolean isSharing;  // 是否刚发起了分享
    private boolean isResume;   // 是否为前台状态
    protected WxLoginProgressDialog pg;
    /**
     * Closes the login progress dialog when the login-failure broadcast arrives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver commonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in registerCommonReceiver contains only this one action, so it
            // is the only case.
            switch (action) {
                case "com.lannero.music.mobilelogin.failure":
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // pg is created near the end of onCreate, so a call before then does nothing.
        if (pg != null) {
            pg.showProgressDialog();
        }
    }

    /**
     * 取消加载对话框
     */
    public void dismissLoadingDialog() {
        if (pg != null) {
            pg.disMissProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = this;
        ActionBarStatusUtil.translucentStatusBar(this, true);
        ActionBarStatusUtil.setDarkStatusWhite(activity, true);

        hasActionBar();
        onBeforeSetContentLayout();

        // A return of 0 means the subclass sets its own content. getLayoutId is called twice, so
        // it must return the same value both times.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        mInflater = getLayoutInflater();

        // 初始化actionBar
        if (hasActionBar()) {
            // This can be null when the theme has no action bar, and initActionBar then returns
            // early.
            mActionBar = getSupportActionBar();
            initActionBar(mActionBar);
        }

        // init runs after the layout and action bar are set, but before pg exists and before
        // findViews. Code in init therefore cannot use pg or views that are looked up in
        // findViews.
        init(savedInstanceState);
        _isVisible = true;

        // Each registration here is matched by the unregister in onDestroy.
        registerCommonReceiver();
        pg = new WxLoginProgressDialog(activity);

        // These subclass hooks run last and in this order, so setViewListener can use the views
        // that findViews looked up.
        findViews();
        setViewListener();
        processExtraData();
    }

    /**
     * 注册通用的广播
     */
    private void registerCommonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannero.music.mobilelogin.failure");
        registerReceiver(commonReceiver, filter);
    }


    /**
     * 在{@link #setContentView}之前调用的方法
     */
    protected void onBeforeSetContentLayout() {

    }

    /**
     * 初始化的方法,在setContentView()之后调用
     *
     * @param savedInstanceState
     */
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * 填充布局
     */
    protected View inflateView(int resId) {
        return mInflater.inflate(resId, null);
    }

    /**
     * 初始化actionBar
     */
    protected void initActionBar(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }

        // The home button this enables is handled in onOptionsItemSelected, which calls
        // onBackPressed.
        if (hasBackButton()) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayUseLogoEnabled(false);
            // The default title is only applied when there is no back button. A value of 0 skips
            // it.
            final int res = getActionBarTitle();
            if (res != 0) {
                actionBar.setTitle(res);
            }
        }
    }

    protected int getActionBarTitle() {
        return R.string.app_name;
    }

    /**
     * 如果要隐藏actionBar,重写此方法
     *
     * @return true actionBar可见, false 不可见
     */
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * 获取activity布局文件ID，为0时不设置布局
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 设置actionBar的title
     */
    public void setActionBarTitle(int resId) {
        if (resId != 0) {
            setActionBarTitle(getString(resId));
        }
    }

    /**
     * 设置actionBar的title
     *
     * @param title
     */
    public void setActionBarTitle(String title) {
        // A null or empty title falls back to the app name.
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        if (hasActionBar() && mActionBar != null) {
            if (mTvActionTitle != null) {
                mTvActionTitle.setText(title);
            }
            mActionBar.setTitle(title);
        }
    }

    protected boolean hasBackButton() {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page start and end are keyed by the subclass's simple name, so each screen
        // is counted separately.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());

        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

        // onRestart runs before onResume, so the delayed check in onRestart has already read
        // isSharing before it is cleared here. isResume turning true here stops that check from
        // posting the task.
        isSharing = false;
        isResume = true;

        // The match is by simple class name string. Renaming either activity turns the gray theme
        // off for it.
        if (this.getClass().getSimpleName().equals("IntroduceActivity") || this.getClass().getSimpleName().equals("Main2Activity")) {
            // 只在功能介绍以及主页面改变饱和度
            if (DataManager.getInstance().getBoolean("GraySheme", false)) {
                // A saturation of 0 turns the whole window grayscale.
                setGraySheme(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag before teardown turns showWaitDialog and hideWaitDialog into no-ops.
        _isVisible = false;
        super.onDestroy();
        unregisterReceiver(commonReceiver);
    }

    /**
     * Toast 得dialog
     *
     * @param resId
     */
    public void showToast(int resId, int duration, int gravity) {

        showToast(getString(resId), duration, gravity);
    }

    /**
     * The body is empty, so neither showToast overload shows anything.
     */
    public void showToast(final String text, int duration, final int gravity) {

    }


    @Override
    public ProgressDialog showWaitDialog() {

        return showWaitDialog(R.string.loading);
    }

    @Override
    public ProgressDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public ProgressDialog showWaitDialog(String message) {
        // Returns null while not visible. The dialog is created once, reused, and given the new
        // message on every call.
        if (_isVisible == true) {
            if (this._waitDialog == null) {
                this._waitDialog = DialogHelper.getWaitDialog(this, message);
            }

            if (this._waitDialog != null) {
                this._waitDialog.setMessage(message);
                this._waitDialog.show();
            }

            return _waitDialog;
        }

        return null;
    }

    @Override
    public void hideWaitDialog() {
        // A successful dismiss drops the reference, so the next show makes a new dialog. If
        // dismiss throws, the error is printed and the reference is kept.
        if (_isVisible == true) {
            if (this._waitDialog != null) {
                try {
                    this._waitDialog.dismiss();
                    this._waitDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppContext.getMyContext();
        // On the local device keys are handled normally. Otherwise only volume key-down events are
        // taken over, and key-up events still go to super.
        if (AppContext.isLocalDevice()) {
            return super.dispatchKeyEvent(event);
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return handleKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returning true consumes the key, so the phone's own volume does not change while a remote
     * device is in use.
     */
    private boolean handleKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.e(TAG, "handleKeyEvent: KEYCODE_VOLUME_UP");
                DMCControl.getInstance().getVolume(DMCControl.ADD_VOC);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.e(TAG, "handleKeyEvent: KEYCODE_VOLUME_DOWN");
                DMCControl.getInstance().getVolume(DMCControl.CUT_VOC);
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断当前微信是否支持
     *
     * @return 0 支持, -1 未安装, -2 版本不支持
     */
    public int isWeChatSupport() {
        // Returns -1 when WeChat is not installed and -2 when the installed version does not
        // support the API, each after a toast. Returns 0 when both checks pass.
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return -1;
        }
        if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return -2;
        }
        return 0;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("TAG", "onRestart");

        Log.e(TAG, "onRestart: isSharing" + isSharing);
        // The flag is cleared right away, so each share is checked only once. After 200 ms, the
        // task is posted only if onResume has not set isResume by then.
        if (isSharing) {
            isSharing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: isResume" + isResume);
                    if (!isResume) {
                        Log.e("TAG", "分享成功，留在微信");
                        doShareTask();
                    }
                }
            }, 200);
        }
    }

    /**
     * 分享完成后提交分享任务
     */
    public void doShareTask() {
        // Both login and sharingType are required. sharingType is not reset here, so it keeps its
        // value for later checks.
        if (Status.hasLogined() && Status.sharingType == Status.shareType.ALBUM_OR_MUSIC) {
            // 只有登录状态才发送请求
            OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDoTaskUrl(), "doTaskShare", Config.getDoTaskParams("share"), new OkHttpClientManager.GsonResultCallback<BaseResult>() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Call call, BaseResult baseResult) {
                    // A result of 0 counts as success. Any other value shows the failure toast.
                    if (baseResult.getResult() == 0) {
                        ToastHelper.getInstance().showShortToast("分享成功");
                    } else {
                        ToastHelper.getInstance().showShortToast("分享失败");
                    }
                }
            });
        }
    }

    public void setSharing(boolean sharing) {
        isSharing = sharing;
    }

    /**
     * 图片饱和度
     *
     * @param saturation
     */
    private void setGraySheme(int saturation) {
        // 设置黑白主题View
        View decorView = getWindow().getDecorView();
        //Create a Paint object
        Paint paint = new Paint();
        // A hardware layer drawn with this paint applies the color filter to the whole decor view,
        // which covers all of the window's content.
        ColorMatrix cm = new ColorMatrix();
        //Set the saturation to 0 to turn it grayscale
        cm.setSaturation(saturation);
        //Create a ColorMatrixColorFilter and pass it the ColorMatrix we created.
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        //Set layer type to hardware and pass the Paint object to setLayerType
        decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

}
