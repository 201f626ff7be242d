/*
 * Hosts the app's main screen: a tab host built from the MainTab enum, a plain background
 * resource, and a quick-access logo that rotates while OnlinePlayer is playing. onCreate builds
 * the views and tabs, opens a deep-link target taken from the launching intent's "comment" extra
 * if one is present, then asks the server for an advertisement that is shown once per image URL.
 * While resumed, the activity observes OnlinePlayer play-state changes and listens for
 * download-failure broadcasts, and onPause undoes both registrations. It also serves as a
 * DialogControl for child screens and forwards activity results to the fragment of the "me" tab.
 */
package com.lannero.music.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Ad;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.FastBlur;
import com.lannero.music.interf.DialogControl;
import com.lannero.music.ui.popwindow.AdPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.widget.MyFragmentTabHost;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener, DialogControl, Observer {
    private static final String TAG = MainActivity.class.getSimpleName();
    private MyFragmentTabHost mTabHost;
    private View background;
    private ImageView quick_option_iv;
    private boolean hasToRestore = false;
    private View rl_content;
    /**
     * Registered only between onResume and onPause; it shows a toast naming the task whose
     * download failed for lack of network.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {

                case "com.lannero.download.notnetwork":
                    String task = intent.getStringExtra("task");
                    ToastHelper.getInstance().showShortToast("" + task + "下载失败，请检查你的网络");

                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Called on resume and on each observed status change, so the logo always matches the player's
     * current state.
     */
    private void updateZxLogoStatus() {
        if (OnlinePlayer.getInstance().isPlaying()) {
            runRotate(quick_option_iv);
        } else {
            stopRotate(quick_option_iv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        setContentView(R.layout.activity_main);
        // findViews also sets up the tab host and its tabs, so it must run before setViewListener
        // attaches listeners to those views.
        findViews();
        setViewListener();
        initBackground(background, R.drawable.background);
        initNavigationBarIfHas();
        // A non-empty comment is treated as a deep-link target and opened before the ad request
        // starts.
        String comment = getIntent().getStringExtra("comment");
        if (comment != null && !comment.isEmpty()) {
            jumpToAd(comment);
        }
        loadAd();
    }

    private void initNavigationBarIfHas() {
        // From KitKat on, when a navigation bar exists, the content container's current layout
        // params are copied and given a bottom margin equal to the bar height, which lifts the
        // content above the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(this)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rl_content.getLayoutParams());
                layoutParams.bottomMargin = NavigationBarUtil.getNavigationBarHeight(this);
                rl_content.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Each registration here is undone in onPause; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two must stay
        // paired.
        OnlinePlayer.getInstance().addPlayStatusObserver(this);
        // Refreshes the logo at once, since the play state may have changed while no observer was
        // attached.
        updateZxLogoStatus();
        receiverReg();
        super.onResume();
    }

    /**
     * @function 接收下载失败的广播
     */
    private void receiverReg() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannero.download.notnetwork");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        OnlinePlayer.getInstance().deletePlayStatusObserver(this);
        unregisterReceiver(receiver);

        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clears the rotation while the activity is hidden; onResume starts it again if music is
        // playing.
        quick_option_iv.clearAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void findViews() {
        rl_content = findViewById(R.id.rl_content);
        background = findViewById(R.id.background_layout);
        mTabHost = (MyFragmentTabHost) this.findViewById(android.R.id.tabhost);
        quick_option_iv = (ImageView) this.findViewById(R.id.quick_option_iv);
        //设置要显示内容的tab
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_tab_content);
        initTabs();
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
    }

    /**
     * @function 初始化每一个TAB
     */
    private void initTabs() {
        // One tab per MainTab constant, in enum order; each tab's tag is its localized name, which
        // onActivityResult later uses to find the me fragment.
        MainTab[] tabs = MainTab.values();
        final int tabCounts = tabs.length;
        for (int i = 0; i < tabCounts; i++) {
            MainTab mainTab = tabs[i];
            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));
            View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
            TextView title = (TextView) indicator.findViewById(R.id.tab_title);
            Drawable drawable = this.getResources().getDrawable(mainTab.getResIcon());
            title.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            // Index 1 is fixed as the middle tab; setNoTabChangedTag receives the same name string
            // used as that tab's spec tag.
            if (i == 1) {
                //中间的tab不显示，也不触发切换
                indicator.setVisibility(View.INVISIBLE);
                mTabHost.setNoTabChangedTag(getString(mainTab.getResName()));
            }
            title.setText(getString(mainTab.getResName()));
            tab.setIndicator(indicator);
            // Returns an empty View for any tag; the tab's screen class is the one from getClz()
            // passed to addTab.
            tab.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            mTabHost.addTab(tab, mainTab.getClz(), null);
        }
        mTabHost.setCurrentTab(0);
    }

    private void setViewListener() {
        mTabHost.setOnTabChangedListener(this);
        quick_option_iv.setOnClickListener(this);
    }

    public void runRotate(View view) {
        // A linear interpolator keeps the spin at a constant speed instead of the default easing.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate);
        rotate.setInterpolator(new LinearInterpolator());
        view.setAnimation(rotate);
    }

    private void stopRotate(ImageView quick_option_iv) {
        quick_option_iv.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_option_iv:
                // Opens the player only when OnlinePlayer has a current track; otherwise shows the
                // no-playing-music toast.
                if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
                    UIHelper.startPlayerActivity(this, "jumpFromlogo");
                } else
                    ToastHelper.getInstance().showShortToast(getResources().getString(R.string.toast_no_playing_music));
                break;
            default:
                break;
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onTabChanged(String tabId) {
        // Marks only the current tab's indicator as selected and clears the rest, so each
        // indicator can style itself as active or inactive.
        final int size = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < size; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    @Override
    public void hideWaitDialog() {
    }

    ProgressDialog progressDialog = null;

    @Override
    public ProgressDialog showWaitDialog() {
        // Builds a new spinner dialog on each call and keeps it in progressDialog without showing
        // it; the int overload calls this, then sets the message from the string resource and
        // shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    @Override
    public ProgressDialog showWaitDialog(String message) {
        return null;
    }

    @Override
    public ProgressDialog showWaitDialog(int resid) {
        showWaitDialog();
        progressDialog.setMessage(getString(resid));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * inSampleSize 16 decodes the image at 1/16 of its width and height, so a 1600x1600 resource
     * becomes 100x100 with 1/256 of the pixels, before FastBlur blurs it for the background.
     */
    protected void initGlassBackground(View background, int resource) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 16;
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resource, opt);
        bitmap = FastBlur.doBlur(bitmap, 20, false);
        background.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    @Override
    public void update(Observable observable, Object data) {
        // runOnUiThread makes the view change on the UI thread, running it at once if already
        // there and posting it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateZxLogoStatus();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the fragment whose tag equals the me tab's name string, matching the tags set
        // in initTabs, and hands it each result this activity receives.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.main_tab_name_me));
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void initBackground(View rl, int backgroundResource) {
        rl.setBackgroundResource(backgroundResource);
    }

    private void loadAd() {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAdUrl(), "ad", new OkHttpClientManager.GsonResultCallback<List<Ad>>() {
            @Override
            public void onResponse(Call call, final List<Ad> ad) {
                try {
                    if (ad != null) {
                        if (ad.size() > 0) {
                            // Only the first ad in the list is used, and only when it has a
                            // non-empty image URL.
                            final Ad ads = ad.get(0);
                            if (ads != null) {
                                if (!ads.getImg().isEmpty()) {
                                    // An image URL equal to the one stored under "adImgUrl" has
                                    // already been shown, so the popup appears once for each
                                    // distinct image.
                                    if (DataManager.getInstance().getString("adImgUrl", "").equals(ads.getImg()))
                                        return;
                                    PicassoHelper.loadBitmap(ads.getImg(), new PicassoHelper.BitmapCallBack() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap) {
                                            new AdPopupWindow(background, MainActivity.this, ads, bitmap, null).show();
                                            // The URL is recorded only after the bitmap loads and
                                            // the popup is shown, so a failed image load records
                                            // nothing and the ad is tried again on the next
                                            // request.
                                            DataManager.getInstance().putString("adImgUrl", ads.getImg());
                                        }

                                        @Override
                                        public void onBitmapFailed() {

                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * Opens a target chosen by the comment's prefix: album parses the text after the first eight
     * characters as an album id, and parseLong throws NumberFormatException if that text is not
     * numeric; url opens the text after the first six characters in a web view; store opens the
     * VIP web page; track and any other prefix do nothing.
     */
    public void jumpToAd(String comment) {
        if (comment.startsWith("album")) {
            UIHelper.startAlbumDetailActivity(this, Long.parseLong(comment.substring(8)));
        } else if (comment.startsWith("track")) {
        } else if (comment.startsWith("url")) {
            UIHelper.startWebViewActivity(this, comment.substring(6), null, null, false);
        } else if (comment.startsWith("store")) {
            UIHelper.startVipWebViewActivity(this, true);
        }
    }
}
