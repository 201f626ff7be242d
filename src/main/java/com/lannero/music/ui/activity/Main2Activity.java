/*
 * Main home screen: a two-page pager of recommendation and chosen-content fragments under a
 * collapsing app bar, with the playing bar below. On startup it checks the server version and may
 * offer an update. It also replays a stored phone login, registers a receiver for login
 * broadcasts, and may act on a jump target passed in the launch intent. An ad popup is requested
 * whenever the window gains focus. The login popup is shared by the receiver, the jump handler and
 * the ad popup, so init must create it before any of them use it.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.Ad;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.UpdateResult;
import com.lannero.music.bean.phonelogin.BindWxResult;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.entity.VersionInfo;
import com.lannero.music.fragment.ArticlesFragment;
import com.lannero.music.fragment.ChosenFragment;
import com.lannero.music.fragment.IntelligentRecommendFragment;
import com.lannero.music.fragment.PlayingBarFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.helper.LogoutHelper;
import com.lannero.music.helper.PackageHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.YZHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.binder.RecommendViewBinder;
import com.lannero.music.ui.dialog.UpdateDialog;
import com.lannero.music.ui.popwindow.AdPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.APPUtil;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.RomUtil;
import com.lannero.music.util.download.DownloadManagerUtils;
import com.lannero.music.util.download.DownloadService;
import com.lannero.music.util.glide.GlideHepler;
import com.lannero.music.widget.GradientView;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Runs as a PlayingBarActivity, so the shared playing bar stays on screen while the user switches
 * between the two pages.
 */
public class Main2Activity extends PlayingBarActivity implements PlayingBarFragment.OnFragmentItemClickListener, RecommendViewBinder.OnClickToAlbumListener{
    private boolean toRecommandPage;
    /**
     * Set as a side effect of checkDeviceHasNavigationBar. initNavigationBarIfHas reads it for
     * bottom margins, so it is only meaningful after that check has returned true.
     */
    private int navigationBarHeight = 0;
    final float radius = 20f; //模糊半径
    private static final String TAG = Main2Activity.class.getSimpleName();
    /**
     * Value compared with the request code in onActivityResult before resuming the update download.
     */
    private static final int PERMISSION_UNKNOWN_APP = 100;
    /**
     * ViewPager keeps this many pages alive on each side of the current one. With only two pages,
     * both fragments stay created.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 4;
    private LoginPopupWindow loginPopupWindow;
    private ViewPager viewPager;
    private SimpleFragmentAdapter adapter;
    /**
     * The same list instance is handed to SimpleFragmentAdapter. updateFragment refills it in
     * place and then notifies the adapter, so it must never be reassigned.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Page selected right after the adapter is set. showNormalVersion sets it to 1, which opens
     * the chosen-content page first.
     */
    private int indexMainFragment;
    /**
     * When true, updateFragment leaves the chosen fragment out of the pager, leaving only the
     * recommendation page.
     */
    private boolean isBlock;
    private View mIndicatorView;
    private ChosenFragment chosenFragment;
    private ArticlesFragment articlesFragment;
    private BlurView mBlurView;
    /**
     * Kept after a download starts so onActivityResult can restart the same download once the
     * install permission has been granted.
     */
    private String fileUrl;
    private GradientView mGradientView;
    private TextView mRecommendTV, mDiscoverTV, mReadTV;
    private ImageView mUserFaceIV, mSearchSmallIV;
    private RelativeLayout mBackground_layout, mSearchView;
    private AppBarLayout mAppBarLayout;
    private boolean isRelogin; //每次启动或者重新登录时为true, 默认为false
    private IntelligentRecommendFragment mRecommendFragment;
    private View fl_playing_bar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_2;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no state is saved
    }
    @Override
    public void findViews() {
        // The base class must finish its own view binding first; the lookups below and
        // checkVersion rely on the layout already being set.
        super.findViews();
        initAppBarLayout();
        mRecommendTV = findViewById(R.id.tv_recommend);
        mDiscoverTV = findViewById(R.id.tv_discover);
        mReadTV = findViewById(R.id.tv_read);
        // Only two pages are ever added to the pager, so this tab is hidden.
        mReadTV.setVisibility(View.GONE);
        mIndicatorView = findViewById(R.id.indicatorView);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        // background_layout is the inherited field passed to the login and ad popups as their
        // anchor. mBackground_layout below points to the same view.
        background_layout = findViewById(R.id.background_layout);
        fl_playing_bar = findViewById(R.id.fl_playing_bar);
        mUserFaceIV = findViewById(R.id.iv_user_face);
        mSearchSmallIV = findViewById(R.id.iv_search_small);
        mSearchView = findViewById(R.id.layout_search);
        mBackground_layout = findViewById(R.id.background_layout);
        initListener();
        // Starts the network version check as soon as the views exist. Its dialog is built later
        // on the UI thread, so no view here is touched from the worker thread.
        checkVersion();
    }

    private void initListener() {
        // Tab text clicks only change the pager page; the tab styling follows through
        // onPageSelected and setTabState.
        mRecommendTV.setOnClickListener(view -> viewPager.setCurrentItem(0));
        mDiscoverTV.setOnClickListener(view -> viewPager.setCurrentItem(1));
        mReadTV.setOnClickListener(view -> viewPager.setCurrentItem(2));
    }

    private void initAppBarLayout() {
        mAppBarLayout = findViewById(R.id.appBarLayout);
        // Fades the small search icon out when the bar is fully expanded and in when it is fully
        // collapsed; offsets in between change nothing. For example, with a total scroll range of
        // 300, an offset of -300 shows the icon and 0 hides it.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset==0 说明完全展开
            if (verticalOffset == 0) {
                // The visibility check stops the fade from restarting on every offset callback
                // while the bar stays at the same end.
                if (mSearchSmallIV.getVisibility() != View.GONE) {
                    mSearchSmallIV.setVisibility(View.GONE);
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
                    alphaAnimation1.setDuration(400);
                    mSearchSmallIV.startAnimation(alphaAnimation1);
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mSearchSmallIV.getVisibility() != View.VISIBLE) {
                    mSearchSmallIV.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
                    alphaAnimation1.setDuration(400);
                    mSearchSmallIV.startAnimation(alphaAnimation1);
                }
            }
        });
    }

    private void checkVersion() {
        // The request is issued from a new thread, and the response is moved back to the UI thread
        // below, because the dialog must be created and shown there.
        new Thread(() -> OkHttpClientManager.gsonDFGetRequest(HttpHelper.getVersionInfoUrl(),"version" ,new OkHttpClientManager.GsonResultCallback<VersionInfo>() {
            @Override
            public void onResponse(Call call, VersionInfo response) {
                if (response != null) {
                    try {
                        runOnUiThread(() -> {
                            try {
                            // Version strings are compared part by part as APPUtil.versionNumber
                            // gives them, so "2.3.1" is older than "2.4" and "2.10".
                            int localVersion = APPUtil.versionNumber(APPUtil.getVersionName(Main2Activity.this));
                            int serverVersion = APPUtil.versionNumber(response.getCurrentVersion());
                            // The local version is stored on the response because the forced-range
                            // check below reads it back from there.
                            response.setLocalVersion(localVersion);
                            if (localVersion < serverVersion) {//需要升级
                                int lowVersion = APPUtil.versionNumber(response.getLowVersion());
                                int highVersion = APPUtil.versionNumber(response.getHighVersion());
                                // Forced only when the local version lies within [low, high]
                                // inclusive and the server sets the forced flag. For example, with
                                // low 5, high 8 and local 6, a forced response shows the blocking
                                // dialog, while local 9 falls to the optional path.
                                if (lowVersion<=response.getLocalVersion() && response.getLocalVersion() <= highVersion && response.isForceed()){ //强制升级
                                    createUpdateDialog(response).show(response);
                                }else { //选择升级
                                    // 24*60*60*1000 is 86,400,000 ms, so the optional dialog is
                                    // shown again only after a full day since the last cancel. A
                                    // cancel at T checked at T+23h shows nothing; checked at
                                    // T+25h, it shows the dialog. With no stored cancel time, the
                                    // default 0 always passes.
                                    if (DataManager.getInstance().getLong("cancelTime", 0L) + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                                        createUpdateDialog(response).show(response);
                                    }
                                }
                            }
                            } catch (Exception e) {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        })).start();
    }

    /**
     * Builds the update dialog for one response. For a forced update, neither the update nor the
     * cancel button dismisses it, so the user can only update or leave through the back button.
     */
    final UpdateDialog createUpdateDialog(VersionInfo response) {
        return new UpdateDialog(this, new UpdateDialog.OnUpdateClickListener() {
            @Override
            public void onUpdateClick(UpdateDialog dialog) {
                if (!response.isForceed()) {
                    dialog.dismiss();
                }
                // Only a URL containing "apk" is downloaded directly. Any other URL gets a message
                // asking the user to update through an app store.
                if(response.getUrl().contains("apk")){ //下载apk
                    // If the download helper reports it can download, the file is fetched by
                    // DownloadService. Otherwise the URL is opened with an ACTION_VIEW intent so
                    // another app can handle it.
                    if (DownloadManagerUtils.canDownload(Main2Activity.this)) {
                        // Stored before starting so a permission round trip through
                        // onActivityResult can restart the same URL.
                        fileUrl = response.getUrl();
                        startDownload(fileUrl);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(response.getUrl()));
                        startActivity(intent);
                    }
                }else { //应用商城下载
                    Toast.makeText(Main2Activity.this, "无法下载新版APP, 请到应用商城更新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClick(UpdateDialog dialog) {
                // Recording the time here is what the one-day check in checkVersion reads, even
                // when a forced dialog stays open.
                DataManager.getInstance().putLong("cancelTime", System.currentTimeMillis()); //取消时间
                if (!response.isForceed()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onBackClick(UpdateDialog dialog) {
                dialog.dismiss();
                // Closing the dialog with back also closes this screen, so a forced update cannot
                // be bypassed by dismissing it.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance can ask to jump to the first page; without
        // the extra, the current page is kept.
        if (intent.getBooleanExtra("toRecommandPage", false)) {
            viewPager.setCurrentItem(0);
        }
    }

    //获取是否存在NavigationBar
    private boolean checkDeviceHasNavigationBar(Context context) {
        // When RomUtil.isMiui() is true, the answer comes from the global setting
        // "force_fsg_nav_bar": 0 means on-screen keys are shown. In that case the bar height is
        // recorded and the method returns true.
        if (RomUtil.isMiui()){
            int i = Settings.Global.getInt(getContentResolver(), "force_fsg_nav_bar", 0);
            Log.i("xzc", "b--" + i);
            if (i == 0) {
                // 显示虚拟按键
                navigationBarHeight = BarUtils.getNavBarHeight();
                return true;
            }else {
                return false;
            }
        }else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // The real size includes system decorations, while getMetrics reports only the usable
            // area, so the gap between them reveals a navigation bar.
            display.getRealSize(size);

            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            navigationBarHeight = BarUtils.getNavBarHeight();
            int heightPixels = dm.heightPixels + navigationBarHeight;
            // The bar is counted as present when the usable height plus the bar height fits in the
            // real height. For example, usable 2214 plus bar 126 against real 2340 gives 2340 <=
            // 2340, so true. With a bar hidden by gestures, usable 2340 plus 126 exceeds 2340, so
            // false.
            return heightPixels <= size.y;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        // viewPager is used straight after super.onCreate, so the base class's setup must already
        // have run findViews.
        viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        showFragment();
        // 注册各种广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        filter.addAction("com.lannero.music.login.success");
        filter.addAction("com.lannero.music.receiver.login");
        filter.addAction("com.lannero.music.receiver.logout");
        filter.addAction("com.lannero.music.wxlogin.denied");
        // Registered here and unregistered in onDestroy, so login broadcasts reach this screen
        // only while it exists.
        registerReceiver(receiver, filter);
        // init runs after the receiver is registered, so a login broadcast sent during reLogin's
        // request is already handled.
        init();
    }

    private void showFragment() {
        int currentVersionCode = PackageHelper.getVersionCode(this);
        // The switch URL is only logged. Every path continues into showNormalVersion.
        String url = HttpHelper.getSwitchUrl(currentVersionCode);
        Log.e(TAG, "showFragment: " + url);
        showNormalVersion();
    }

    /**
     * Creates the page fragments and builds the pager for the first time. Since isBlock is false,
     * both the recommendation and chosen pages are added, and indexMainFragment = 1 opens the
     * chosen page first.
     */
    private void showNormalVersion() {
        chosenFragment = ChosenFragment.newInstance();
        isBlock = false;
        indexMainFragment = 1;
        articlesFragment = ArticlesFragment.newInstance();
        mRecommendFragment = IntelligentRecommendFragment.newInstance();
        fl_playing_bar.setVisibility(View.VISIBLE);
        updateFragment(Status.hasLogined(), true);
    }

    //无用
    private void checkUpdate() {
        String url = HttpHelper.getSelfUpdeteUrl();
        Log.e(TAG, "onCreate: " + url);
        OkHttpClientManager.gsonDFGetRequest(url, "SelfUpdete", new OkHttpClientManager.GsonResultCallback<UpdateResult>() {
            @Override
            public void onResponse(Call call, final UpdateResult response) {
                // The server version is parsed as an integer and compared with both the installed
                // version code and any version the user chose to ignore. The dialog appears only
                // when it is newer than both.
                int serverVersion = Integer.parseInt(response.getVersion());
                int ignoreVersion = DataManager.getInstance().getInt("ignoreVersion", 0);
                int currentVersion = PackageHelper.getVersionCode(Main2Activity.this);
                Log.e(TAG, "onResponse: serverVersion" + serverVersion + " currentVersion" + currentVersion + " ignoreVersion" + ignoreVersion);
                if (serverVersion > currentVersion && serverVersion > ignoreVersion) {
                    DialogHelper.getConfirmDialog(Main2Activity.this, "有新版本更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String downloadUrl = response.getDownloadurl();
                            if (!downloadUrl.startsWith("http")) {
                                downloadUrl = "http://" + response.getDownloadurl();
                            }
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(downloadUrl));
                            startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignoring stores the server version, so this dialog stays hidden
                            // until a newer version appears.
                            DataManager.getInstance().putInt("ignoreVersion", Integer.parseInt(response.getVersion()));
                        }
                    }).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, such as returning from another activity or a dialog.
            // Repeats are limited by the stored ad image check inside loadAd.
            loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a head image stored while this screen was in the background
        // shows on return.
        String headimgurl = DataManager.getInstance().getString("headimgurl", "");
        GlideHepler.circleImage(mUserFaceIV, headimgurl, R.drawable.ic_main_user_default);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver when the
        // activity is destroyed.
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.lannero.music.receiver.dismissPopupWindow":
                    // Clears the relogin flag once a popup is dismissed after a relogin, or when
                    // the broadcast marks a back dismissal.
                    if (isRelogin || intent.getBooleanExtra("isBack", false)){ // 重新登录
                        isRelogin = false;
                    }
                    break;
                case "com.lannero.music.wxlogin.denied":
                    if (loginPopupWindow != null){
                    loginPopupWindow.disMiss();
                    }
                    break;
                case "com.lannero.music.receiver.login":
                    if (loginPopupWindow != null){
                        loginPopupWindow.show();
                    }
                    break;
                // After a successful login the popup is closed and the avatar is reloaded from the
                // values WritePreferencePhone has just stored.
                case "com.lannero.music.login.success":
                        if (loginPopupWindow != null){
                            loginPopupWindow.disMiss();
                        }
                    String headimgurl = DataManager.getInstance().getString("headimgurl", "");
                    GlideHepler.circleImage(mUserFaceIV, headimgurl, R.drawable.ic_main_user_default);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Dispatches on the prefix of the jump string. Ids and targets are read from a fixed offset
     * after the prefix: 8 characters for album and track, 6 for url, 9 for yzshop. A non-numeric
     * remainder for album or track makes Long.parseLong throw. The store and yzshop targets need a
     * login and show the login popup otherwise, so loginPopupWindow must exist before this runs.
     */
    public void jumpToAd(String comment) {
        if (comment.startsWith("album")) { //专辑跳转
            String albumId = comment.substring(8);
            UIHelper.startAlbumDetailActivity(this, Long.parseLong(albumId));
        } else if (comment.startsWith("track")) { //单曲跳转
            getMusicDetailAndPlay(Long.parseLong(comment.substring(8)));
        } else if (comment.startsWith("url")) {
            UIHelper.startMagazineWebViewActivity(this, comment.substring(6), null, null, false);
        } else if (comment.startsWith("store")) {
            if (Status.hasLogined()) {
                UIHelper.startVipWebViewActivity(this, true);
            } else {
                loginPopupWindow.show();
            }
        } else if (comment.startsWith("yzshop")) { //有赞跳转
            if (Status.hasLogined()) {
                YZHelper.registerYouzanUserForWeb(this, comment.substring(9));
            }else {
                loginPopupWindow.show();
            }
        }
    }


    private void loadAd() { //请求广告接口
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAdUrl(), "ad", new OkHttpClientManager.GsonResultCallback<List<Ad>>() {
            @Override
            public void onResponse(Call call, List<Ad> response) {
                try {
                    // Only the first ad is considered, and only when it has a non-empty image URL.
                    if (response != null && response.size() > 0 && response.get(0) != null && !response.get(0).getImg().isEmpty()) {
                        Ad ad = response.get(0);
                        String adImgUrl = DataManager.getInstance().getString("adImgUrl", "");
                        // The last shown image URL is persisted, so an ad is shown once and
                        // skipped on later focus gains until the server returns a different image.
                        if (adImgUrl.equals(ad.getImg())) return;
                        PicassoHelper.loadBitmap(ad.getImg(), new PicassoHelper.BitmapCallBack() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                             new AdPopupWindow(background_layout, Main2Activity.this, ad, bitmap, loginPopupWindow).show();
                             // The URL is stored only after the bitmap has loaded and the popup
                             // has been shown, so a failed image load leaves the ad eligible for
                             // the next attempt.
                             DataManager.getInstance().putString("adImgUrl", ad.getImg());
                            }

                            @Override
                            public void onBitmapFailed() {

                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int code) {

            }
        });
    }

    /**
     * for ad
     */
    private void getMusicDetailAndPlay(long songId) {
        // A one-item playlist. Whichever callback runs, it adds the single track and starts
        // playback, so the player opens either way.
        final List<AbstractMusic> playMusicList = new ArrayList<>();
        OkHttpClientManager.getInstance();
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(songId)), "getmusicdetial" + songId, new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // play with the id alone if the detail request fails
                playMusicList.add(new RMusic(songId));
                playMusic(playMusicList);
            }
            @Override
            public void onResponse(Call call, MusicDetail response) {
                playMusicList.add(new RMusic(response));
                playMusic(playMusicList);
            }
        });
    }

    /**
     * Replaces the online player's playlist, starts the play service, then opens the player screen
     * marked as reached from another entry point.
     */
    private void playMusic(List<AbstractMusic> playMusicList) {
        OnlinePlayer.getInstance().setPlaylist(playMusicList);
        OnlinePlayer.getInstance().startPlayService();
        UIHelper.startPlayerActivity(activity, "jumpFromOther");
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its pages stay
     * alive in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Refills the shared fragment list and either creates the adapter (first call) or notifies it.
     * Because getItemPosition returns POSITION_NONE, a notify makes the pager rebuild every page.
     * The change listener here restyles the app bar and the indicator for the selected page.
     */
    private void updateFragment(boolean showSignFrg, boolean firstInit) {
        fragments.clear();
        fragments.add(mRecommendFragment);
        if (!isBlock) {
            fragments.add(chosenFragment);
        }
        if (firstInit) {
            adapter = new SimpleFragmentAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
        } else {
            // The adapter holds the same list object, so notifying is enough for it to see the new
            // contents.
            adapter.notifyDataSetChanged();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTabState(position);
                // Page 0 gets a transparent bar with the indicator on the left. Every other page
                // gets a translucent white bar with the indicator on the right.
                if (position == 0){
                    mAppBarLayout.setBackgroundColor(ContextCompat.getColor(Main2Activity.this, R.color.transparent));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIndicatorView.getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0, getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0);
                }else if (position == 1){
                    mAppBarLayout.setBackgroundColor(ContextCompat.getColor(Main2Activity.this, R.color.translucent_white));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIndicatorView.getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0, getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0);
                }else {
                    mAppBarLayout.setBackgroundColor(ContextCompat.getColor(Main2Activity.this, R.color.translucent_white));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIndicatorView.getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT;
                    layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0, getResources().getDimensionPixelOffset(R.dimen.margin_padding_12dp), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(TAG, "onPageScrollStateChanged: state" + state);
            }
        });
        // With two pages, index 1 selects the chosen page. onPageSelected styles the tabs when
        // this changes the page.
        viewPager.setCurrentItem(indexMainFragment);
    }

    /**
     * The selected tab is drawn at size 30 and the other at 16. For example, position 1 enlarges
     * the discover tab and marks it selected.
     */
    private void setTabState(int position) {
        mRecommendTV.setTextSize(position == 0 ? 30 : 16);
        mRecommendTV.setSelected(position == 0);
        mDiscoverTV.setTextSize(position == 1 ? 30 : 16);
        mDiscoverTV.setSelected(position == 1);
    }

    public View getTabView(String name) {
        // Inflated with no parent, so the layout params of the layout's root are not applied until
        // the caller adds the view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_tips_tablayout, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_name);
        textView.setText(name);
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result closes the login popup, whatever the request code, since a login
        // screen may have returned it.
        if (resultCode == RESULT_OK && loginPopupWindow != null) {
            loginPopupWindow.disMiss();
        }
        if (requestCode == PERMISSION_UNKNOWN_APP) {
            // The install-from-unknown-sources permission check exists only from API 26. Below
            // that, returning with this code does not restart the download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    startDownload(fileUrl);
                }
            }
        }
    }



    /**
     * Hands the URL to DownloadService under "file_url". The service does the download, so this
     * activity holds no download state apart from fileUrl.
     */
    private void startDownload(String url) {
        Intent intent = new Intent(Main2Activity.this,DownloadService.class);
        intent.putExtra("file_url",url);
        startService(intent);
    }

    /**
     * Replays the stored phone login at startup. isRelogin is set first, so the next popup-dismiss
     * broadcast can clear it.
     */
    private void reLogin() { //发送 OneButtonLogin
        isRelogin = true;
        DataManager dataManager = DataManager.getInstance();
        if (dataManager.getHasLogin()){
            String phoneNum = dataManager.getString("phoneNumber", "");
            login(phoneNum);
        }
    }

    /**
     * Posts a login of type "new" with the stored phone number. An empty number instead shows an
     * expired-login message and logs the user out.
     */
    private void login(String phoneNum){
        String url = HttpHelper.getOneButtonLoginUrl();
        Log.e(TAG, "bindOrLogin: " + url);
        Map<String, String> params = new HashMap<String, String>();
        String type = "new";
        params.put("type", type);
        if (phoneNum != null && !phoneNum.equals("")){
            params.put("phoneNumber", phoneNum);
            OkHttpClientManager.gsonDFPostRequest(url, "OneButtonLogin", params, new OkHttpClientManager.GsonResultCallback<BindWxResult>() {
                @Override
                public void onResponse(Call call, BindWxResult response) {
                    if (response == null)return;
                    // -3 (number already bound) and 0 (success) both store the returned account on
                    // a background executor. -2 and -1 only show a retry message. Any other code
                    // does nothing.
                    switch (response.getResult()){
                        case -3: //已经绑定同一个手机号
                            ToastHelper.getInstance().showShortToast("该手机号已经绑定手机，可直接手机一键登录");
                            QueryTask.executorService.execute(new WritePreferencePhone(response));
                            break;
                        case -2:
                            ToastHelper.getInstance().showShortToast("绑定失败，请重试");
                            break;
                        case -1:
                            ToastHelper.getInstance().showShortToast("登录失败，请重试");
                            break;
                        case 0: // 绑定成功或 登录成功
                            QueryTask.executorService.execute(new WritePreferencePhone(response));
                            break;
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }
            });
        } else {
            ToastHelper.getInstance().showShortToast("登录信息已过期，请重新登录");
            LogoutHelper.logout(this);
        }
    }


    @Override
    public void onFragmentItemClick() {
    }


    /**
     * Serves pages straight from the shared list, so the list must hold at least as many entries
     * as the pager expects when it asks for items.
     */
    class SimpleFragmentAdapter extends FragmentPagerAdapter  {
        private FragmentManager fm;
        private List<Fragment> fragments;

        public SimpleFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every item makes notifyDataSetChanged drop and re-add
            // all pages instead of keeping old fragments at stale positions.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Runs on QueryTask's executor so the preference writes stay off the UI thread. An account
     * number above 0 counts as a login: it stores the account fields and sends the login-success
     * broadcast handled by this activity's receiver. Otherwise it sends the failure broadcast.
     */
    class WritePreferencePhone implements Runnable {
        private BindWxResult wxUserInfo;

        public WritePreferencePhone(BindWxResult wxUserInfo) {
            this.wxUserInfo = wxUserInfo;
        }

        public void run() {
            if (wxUserInfo.getAccountNo() > 0){
                DataManager dataManager = DataManager.getInstance();
                dataManager.putBoolean("hasLogin", true);
                dataManager.putString("phoneNumber", wxUserInfo.getPhoneNumber());
                dataManager.putString("unionid", wxUserInfo.getUnionid());
                dataManager.putString("nickname", wxUserInfo.getWxname());
                dataManager.putString("headimgurl", wxUserInfo.getWxavatar());
                dataManager.putString("accountno", String.valueOf(wxUserInfo.getAccountNo()));
                BroadcastHelper.sendLoginSuccessBroadcast();
            }else {
                Intent intent = new Intent("com.lannero.music.wxlogin.failure");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Writes a fixed set of login values and sends the login-success broadcast without any server
     * response.
     */
    class WritePreferencePhoneForTest implements Runnable {
        public void run() {
            DataManager dataManager = DataManager.getInstance();
            dataManager.putBoolean("hasLogin", true);
            dataManager.putString("phoneNumber",  "666");
            dataManager.putString("unionid", "666");
            dataManager.putString("nickname", "测试");
            dataManager.putString("headimgurl", "http://img3.imgtn.bdimg.com/it/u=2727319063,4252015704&fm=27&gp=0.jpg");
            dataManager.putString("accountno", "1544519181262");
            BroadcastHelper.sendLoginSuccessBroadcast();
        }
    }

    @Override
    public void onClickToAlbum() {

    }

    private void setupBlurView() {
        getWindow().getDecorView().getBackground();
    }

    /**
     * Adds a bottom margin equal to the navigation bar height to the pager and the playing bar.
     * The playing bar stays pinned to the parent's bottom, just above the bar. It depends on
     * checkDeviceHasNavigationBar having set navigationBarHeight first.
     */
    private void initNavigationBarIfHas() { //再次确认是否存在NavigationBar
        if (checkDeviceHasNavigationBar(getApplicationContext())) {
            // New params are built from the current ones because the pager and the playing bar sit
            // in different parent types, each needing its own LayoutParams class.
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(viewPager.getLayoutParams());
            rootParams.bottomMargin = navigationBarHeight;
            viewPager.setLayoutParams(rootParams);
            RelativeLayout.LayoutParams rootParams1 = new RelativeLayout.LayoutParams(fl_playing_bar.getLayoutParams());
            rootParams1.bottomMargin = navigationBarHeight;
            rootParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            fl_playing_bar.setLayoutParams(rootParams1);
        }
    }

    public void transportStatus() { //设置全面屏
        // The status bar is made translucent from KitKat on, and the navigation bar too only when
        // the device check finds one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (checkDeviceHasNavigationBar(getApplicationContext())) {  //存在NavigationBar
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /*
     * 获取屏幕的属性
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density); // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        Log.e("h_bl", "屏幕宽度（像素）：" + width);
        Log.e("h_bl", "屏幕高度（像素）：" + height);
        Log.e("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Log.e("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Log.e("h_bl", "屏幕宽度（dp）：" + screenWidth);
        Log.e("h_bl", "屏幕高度（dp）：" + screenHeight);
    }

    private void init() {
        // Created before jumpToAd runs, because the store and yzshop jump branches call show() on
        // it.
        loginPopupWindow = new LoginPopupWindow(activity, background_layout, pg);
        // An intent extra "comment" carries a jump target such as an album, track or URL. It is
        // handled once at startup through jumpToAd.
        String comment = getIntent().getStringExtra("comment");
        if (comment != null && !comment.isEmpty()) {
            jumpToAd(comment);
        }
        mUserFaceIV.setOnClickListener(view -> UIHelper.startProfileActivity(this));
        mSearchSmallIV.setOnClickListener(view -> UIHelper.startSearchActvity(this));
        mSearchView.setOnClickListener(view -> UIHelper.startSearchActvity(this));
        // reLogin runs last, after the popup and the click listeners exist, so a login broadcast
        // from its request finds them ready.
        reLogin();
    }
}
