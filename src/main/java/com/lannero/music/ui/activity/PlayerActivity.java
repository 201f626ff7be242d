/*
 * Drives the now-playing screen: track title and artist, cover art over a blurred copy of itself,
 * a circular seek bar with time labels, transport buttons, an MP3 versus high-quality toggle,
 * collect, download, share and a lyrics page opened by dragging. Playback state is read from the
 * OnlinePlayer and PlayListManager singletons, and commands go back through OnlinePlayer service
 * calls. An UpdateProgressThread posts UPDATE_PROGRESS to playingStatusHandler every 500 ms while
 * the player is playing or paused, and the handler redraws the progress on the UI thread. Status
 * changes arrive both through the Observer callback and through broadcasts handled by
 * MyBroadcastReceiver, where switchSong triggers updateMediaInfo. Settings such as high quality,
 * FM mode, VIP and play mode are stored in DataManager preferences under string keys.
 */
package com.lannero.music.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.common.AbstractDomain;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.AlbumList;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.core.MyPlayStatus;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.fragment.PagerLyricFragment;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.PlayerHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.WxLoginProgressDialog;
import com.lannero.music.lyric.LrcView;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.adapter.PopupMenuListAdapter;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.CountdownClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.dialog.MobileNetworkWarningDialog;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.OpenVipPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.ui.popwindow.PlayListPopupWindow;
import com.lannero.music.util.ActionBarStatusUtil;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.NetworkUtils;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.lannero.music.widget.CircularSeekBar;
import com.lannero.music.widget.CustomFrameLayout;
import com.lannero.music.widget.DfOneIndicator;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;

/**
 * Implements Observer so OnlinePlayer can push MyPlayStatus.PlayStatus values,
 * LrcView.OnRightDragListener so a right drag on the lyrics closes them, and
 * PayConfirmPopupWindow.AuditionListener so the pay popup can start playback.
 */
public class PlayerActivity extends BaseActivity implements Observer, LrcView.OnRightDragListener, PayConfirmPopupWindow.AuditionListener {
    /**
     * Message code the progress thread sends to playingStatusHandler. The handler removes any
     * other pending message with this code before it redraws, so at most one redraw is queued even
     * when the UI thread falls behind.
     */
    public final int UPDATE_PROGRESS = 2005;
    public final String TAG = "PlayerActivity";
    /**
     * Pixel width and height requested from PicassoHelper for the cover. The "@!520" suffix added
     * to the cover URL in updateMediaInfo uses the same number.
     */
    public final int COVER_SIZE = 520;
    /**
     * Window in milliseconds used by the playlist popup's tap guard. A second tap inside this
     * window is dropped unless the player is already paused or playing.
     */
    private static final int INTERVAL_TIME = 3500;
    private TextView tv_music_name;
    private TextView tv_artist_name;
    private TextView tv_current_progress;
    private TextView tv_duration;
    private ImageView iv_fm_like;
    private ImageView iv_fm_playlist;
    private ImageView iv_play;
    private ImageView iv_next;
    private ImageView iv_previous;
    private ImageView iv_fm_download;
    private CircularSeekBar circularSeekbar;
    private PlayListPopupWindow menuWindow;
    private ImageView iv_play_list;
    private RelativeLayout backgroundLayout;

    private BroadcastReceiver myBroadcastReceiver;
    private Toolbar toolbar;
    /**
     * The track currently shown. updateMediaInfo, the loadMusicDetail response and the shareMusic
     * detail response each replace it, so later reads see the most recent replacement.
     */
    private RMusic playingMusic;
    private LoginPopupWindow loginPopupWindow;

    private VipUserInfo vipUserInfo;


    /**
     * The list object handed to the playlist popup's adapter in findViews. updateMediaInfo
     * refreshes that adapter through notifyDataSetChanged.
     */
    private List<AbstractMusic> playingList = new ArrayList<>();

    /**
     * Milliseconds from OnlinePlayer, written by updateProgressUI and read by the time text
     * setters. findViews also seeds the seek bar with whatever values these two fields hold at
     * that moment.
     */
    private long duration;
    private long currentPosition;

    /**
     * Decides whether onCollectClick adds or removes the track. updateCollectedButtonStatus sets
     * it from the server flag or the local database, and the collect callbacks flip it only after
     * they succeed.
     */
    private boolean isCollected;

    /**
     * Created and started in onCreate, paused in onStop and by stopUpdate, resumed by continueTask
     * calls, and ended in onDestroy.
     */
    private UpdateProgressThread updateProgressThread;

    private ImageView iv_playing_cover;

    /**
     * isPlayingFm and isFmMode are set by getFmMode from the jumpFrom extra and the stored
     * preferences. processFmMode reads them to pick the play-mode icon and to decide whether to
     * start FM playback.
     */
    private boolean isPlayingFm;
    private boolean isFmMode;

    /**
     * True only when a download task exists for the track and the "isPDM" preference is true. It
     * switches the download icon, the cache display and the quality icons to the downloaded
     * category.
     */
    private boolean isPlayingDownloadedMusic;


    /**
     * Intent extra read by getIntentData. getFmMode switches on it, so it must be non-null: a
     * switch on a null String throws NullPointerException.
     */
    private String jumpFrom;

    private View rl_play_view_set;

    private CustomFrameLayout fragment_container;
    /**
     * Created in onCreate and never recreated. initLrcFragment and closeLrcFragment add and remove
     * this same instance, and isLrcVisible tracks whether it is currently added.
     */
    private PagerLyricFragment lrcFragment;


    private BlurView mBlurView;

    /**
     * Looked up by music id on each updateMediaInfo and may be null. A null task means no
     * downloaded quality is known: isPlayingDownloadedMusic becomes false and
     * getQualityIsDownloaded returns false.
     */
    private DownloadTask downloadTask;

    private ImageView iv_play_mode;


    /**
     * Shared with LoginPopupWindow, which receives it in findViews. onResume dismisses it each
     * time the screen comes back.
     */
    private WxLoginProgressDialog pg;

    private ImageView iv_quality_mp3;
    private ImageView iv_quality_flac;
    /**
     * Whether high quality is active for online play. refreshIsHighQuality forces it to false when
     * the user is not logged in, whatever the preference holds.
     */
    private boolean isHighQuality;
    private boolean is16bit;
    private ImageView iv_fm_more;
    private DfOneIndicator indicator;
    private RelativeLayout toolbar_back;
    /**
     * Bitmap handed to the share helper. It holds a 90x90 scaled copy of the cover after the cover
     * loads, or the 150-pixel image that shareMusic loads when none is available.
     */
    private Bitmap shareBitmap;
    /**
     * Set while playAnimation runs and cleared in onAnimationEnd, so a second call made during the
     * animation returns at once instead of stacking animators.
     */
    private boolean isShowingHint;


    /**
     * Binds the views and installs the listeners for the seek bar, the playlist popup, the
     * playlist button and the back area. pg and backgroundLayout must be assigned before
     * LoginPopupWindow is built, and fragment_container must be bound before setDragListener runs;
     * the steps below keep that order.
     */
    @Override
    public void findViews() {
        tv_music_name = (TextView) findViewById(R.id.tv_music_name);
        tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
        tv_current_progress = (TextView) findViewById(R.id.tv_current_progress);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        iv_fm_like = (ImageView) findViewById(R.id.iv_fm_like);
        iv_fm_playlist = (ImageView) findViewById(R.id.iv_fm_playlist);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);

        circularSeekbar = (CircularSeekBar) findViewById(R.id.circularseekbar);
        iv_playing_cover = (ImageView) findViewById(R.id.iv_playing_cover);
        // Seeds the seek bar with the cached duration, position and buffered percentage, so it has
        // a consistent state before the progress thread sends its first tick.
        circularSeekbar.setMaxProgress(duration);
        circularSeekbar.setProgress(currentPosition);
        circularSeekbar.setCachedPercent(OnlinePlayer.getInstance().getCachedPercents());
        circularSeekbar.invalidate();
        circularSeekbar.setMovedByFingerListener(new CircularSeekBar.OnMovedByFingerListener() {
            @Override
            public void onMovedByFinger(CircularSeekBar seekBar, long newProgress, int seekBarAction) {
                // While the finger moves, only the time label follows the thumb. The player is
                // sought once, on release, so dragging does not issue a seek for every move event.
                switch (seekBarAction) {
                    case CircularSeekBar.ACTION_MOVING:
                        setCurrentTimeTextByPoint(newProgress);
                        break;
                    case CircularSeekBar.ACTION_RELEASE:
                        Log.e(TAG, "onMovedByFinger: newProgress " + newProgress);
                        // The new position is stored in the player first and then applied by
                        // updatePlayPosition, so the seek uses the value just released.
                        OnlinePlayer.getInstance().setCurrentPosition(newProgress);
                        OnlinePlayer.getInstance().updatePlayPosition();
                        break;
                    default:
                        break;
                }
            }
        });
        menuWindow = new PlayListPopupWindow(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap guard. The first tap ever, when firstClickTime is 0, plays at once. Example:
                // a tap at t=0 plays, and a second tap at t=2000 ms while the player is preparing
                // (neither paused nor playing) is ignored, since 2000 <= 3500. A tap at t=4000 ms
                // is accepted and restarts the window. If the player is paused or playing, a tap
                // is always accepted.
                if (firstClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    playByPosition(position);
                } else {
                    long secondClickTime = System.currentTimeMillis();
                    if (OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isPlaying() || secondClickTime - firstClickTime > INTERVAL_TIME) {
                        firstClickTime = System.currentTimeMillis();
                        playByPosition(position);
                    } else {
                        Log.e(TAG, "onClick Clicked too quickly: ignored");
                    }

                }
            }
        });
        // The popup's list shows playingList through PopupMenuListAdapter. updateMediaInfo
        // refreshes it later through menuWindow.getAdapter().
        menuWindow.getListView().setAdapter(new PopupMenuListAdapter(PlayerActivity.this, playingList));

        iv_play_list = (ImageView) findViewById(R.id.iv_play_list);
        iv_play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the playlist popup at the bottom centre of the window, using the playlist
                // button only to supply the window token.
                menuWindow.showAtLocation((View) findViewById(R.id.iv_play_list),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        mBlurView = (BlurView) findViewById(R.id.background_blur_view);


        iv_play_mode = (ImageView) findViewById(R.id.iv_play_mode);


        iv_fm_download = (ImageView) findViewById(R.id.iv_fm_download);

        pg = new WxLoginProgressDialog(PlayerActivity.this);

        iv_quality_mp3 = (ImageView) findViewById(R.id.iv_quality_mp3);
        iv_quality_flac = (ImageView) findViewById(R.id.iv_quality_flac);
        iv_fm_more = (ImageView) findViewById(R.id.iv_fm_more);
        // LoginPopupWindow receives backgroundLayout as its parent view and pg as its progress
        // dialog, so both fields must already be assigned at this point.
        loginPopupWindow = new LoginPopupWindow(activity, backgroundLayout, pg);

        vipUserInfo = new VipUserInfo();


        rl_play_view_set = findViewById(R.id.rl_play_view_set);
        fragment_container = (CustomFrameLayout) findViewById(R.id.fragment_container);
        // Installs the drag handlers on fragment_container, which must already be bound at this
        // point.
        setDragListener();
        indicator = (DfOneIndicator) findViewById(R.id.indicator);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        // The back area closes the screen with a slide-down exit animation. Passing 0 as the enter
        // animation means the screen underneath gets no animation of its own.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.this.finish();
                overridePendingTransition(0, R.anim.push_bottom_out);
            }
        });

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void processExtraData() {

    }


    /**
     * Starts the progress thread before anything is shown, then sets up the toolbar. getIntentData
     * must run before getFmMode, which switches on jumpFrom, and getFmMode must run before
     * processFmMode, which reads the FM flags. processFmMode sets iv_play_mode's image, so the
     * views must already be bound when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarStatusUtil.setDarkStatusWhite(activity, false);
        updateProgressThread = new UpdateProgressThread();
        updateProgressThread.start();

        initToolBar();

        getIntentData();
        getFmMode();
        processFmMode();
        lrcFragment = new PagerLyricFragment();

    }

    /**
     * Each time the screen returns, it re-registers as an OnlinePlayer observer and refreshes the
     * track info if something is loaded. The receivers are registered once, guarded by the null
     * check, and the buttons are re-enabled in case a skip or quality change left them disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OnlinePlayer.getInstance().addPlayStatusObserver(this);
        if (OnlinePlayer.getInstance().getPlayingMusic() != null) {
            updateMediaInfo(false);
        }
        if (myBroadcastReceiver == null) {
            registerAllReciever();
        }
        pg.disMissProgressDialog();
        setClickable();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The progress loop is paused, not ended, while the screen is hidden: it keeps sleeping at
     * 1000 ms steps, and a later updateMediaInfo or Playing status resumes it. The observer
     * registered in onResume is removed here.
     */
    @Override
    public void onStop() {
        updateProgressThread.pauseTask();
        OnlinePlayer.getInstance().deletePlayStatusObserver(this);
        super.onStop();
    }

    private void startFmPlay() {
        showNetworkDialog();

    }

    /**
     * Only network types 4 and 5 lead to playSongOnline; any other value does nothing. For type 4
     * the SettingFragment permission is checked first. Without it, a MobileNetworkWarningDialog
     * offers two choices: the first button finishes this screen, and the second stores the
     * permission and then plays.
     */
    private void showNetworkDialog() {
        int networkType = HttpHelper.getNetWorkType(AppContext.getMyContext());
        Log.d(TAG, "onDownloadClick: netWorkType" + networkType);
        switch (networkType) {
            case 4:
                if (!SettingFragment.isAllowMobilePlay(getApplicationContext())) {
                    new MobileNetworkWarningDialog(PlayerActivity.this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SettingFragment.setAllowMobilePlay(getApplicationContext(), true);
                                    playSongOnline();
                                }
                            }).show();
                } else {
                    playSongOnline();
                }
                break;
            case 5:
                playSongOnline();
                break;
            default:
                break;

        }
    }

    /**
     * Only acts in FM mode. It requests an album list using the fixed arguments shown and copies
     * the albums into an AbstractDomain list for the player. It then sets the state to Stopped
     * before starting the FM service. If the request fails or returns null, nothing further
     * happens.
     */
    private void playSongOnline() {
        if (isFmMode) {
            String uri = HttpHelper.getAlbumListUri(Long.valueOf(12L), 95);
            Log.e(TAG, "playSongOnline: " + uri);
            OkHttpClientManager.gsonDFGetRequest(uri, "loadNewData", new OkHttpClientManager.GsonResultCallback<AlbumList>() {
                @Override
                public void onError(Call call, Exception e, int response) {

                }

                @Override
                public void onResponse(Call call, AlbumList result) {
                    if (result != null) {
                        List<AbstractDomain> data = new ArrayList<>();
                        data.addAll(result.getAlbum());
                        OnlinePlayer.getInstance().setPlayingAlbumList(data);
                        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
                        OnlinePlayer.getInstance().startFmPlayService();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // The single unregisterReceiver call removes both filters registered for this receiver in
        // registerAllReciever. finishTask only clears hasTask, so the progress loop ends after its
        // current sleep of at most one second.
        unregisterReceiver(myBroadcastReceiver);
        updateProgressThread.finishTask();
        super.onDestroy();
    }

    /**
     * Copies the toolbar's layout params and adds a top margin equal to the status bar height from
     * KITKAT onward, so the toolbar sits below the status bar. Before KITKAT the margin is 0. The
     * title and up arrow are hidden.
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            toolbarParams.topMargin = 0;
        } else {
            toolbarParams.topMargin = StatusBarCompat.getStatusBarHeight(this);
        }
        toolbar.setLayoutParams(toolbarParams);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Every toolbar menu item leads to the share menu, anchored at the toolbar; the item itself is
     * not inspected.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            onShareClick(toolbar);
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Returns false for every panel, which denies the opening of the panel menu.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }


    /**
     * Picks the source of the shown track. If PlayListManager's current detail has the same id as
     * the player's track, an RMusic is built from that detail; otherwise the player's track is
     * cast to RMusic. It then refreshes the download task, the quality and download flags, the
     * download button, the cover, the progress, the button state and the labels. loadMusicDetail
     * is started near the end and later updates playingMusic asynchronously.
     */
    public void updateMediaInfo(boolean clear) {
        AbstractMusic formerMusic = playingMusic;
        if (PlayListManager.getInstance().getCurrentMusicDetail() != null && PlayListManager.getInstance().getCurrentMusicDetail().getId() == OnlinePlayer.getInstance().getPlayingMusic().getId()) {
            playingMusic = new RMusic(PlayListManager.getInstance().getCurrentMusicDetail());
        } else {
            playingMusic = (RMusic) OnlinePlayer.getInstance().getPlayingMusic();
        }

        downloadTask = DBManager.getInstance().getDownloadTaskByMusicId(playingMusic.getId());
        refreshIsHighQuality();
        refreshIsDownloaded();
        // A new DownloadPopWindowListener is attached for every track, so the download button
        // always acts on the id of the track now shown.
        iv_fm_download.setOnClickListener(new DownloadPopWindowListener(activity, null,
                playingMusic.getId(), loginPopupWindow, iv_fm_download));
        // A downloaded track is fully local, so the cache ring is shown as 100 percent and the
        // downloaded icon is used.
        if (isPlayingDownloadedMusic) {
            iv_fm_download.setImageDrawable(getResources().getDrawable(R.drawable.downloaded_icon));
            circularSeekbar.setCachedPercent(100f);
        } else {
            // When the track is not downloaded, the default download icon is shown whatever the
            // login and VIP state.
            if (DataManager.getInstance().getHasLogin()) {
                if (!DataManager.getInstance().getHasLogin() || !DataManager.getInstance().getIsVip()) {
                    iv_fm_download.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_download));
                } else {
                    iv_fm_download.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_download));
                }
            } else {
                iv_fm_download.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_download));
            }
        }
        if (null == playingMusic) {
            return;
        }

        // The cover is reloaded only on the first call or when the image URL differs from the
        // previous track's. Switching between two tracks of the same album keeps the current
        // cover, background and blur without a new load.
        if (null == formerMusic || !playingMusic.getAlbumImage().equals(formerMusic.getAlbumImage())) {
            // The loaded bitmap fills the cover view and also becomes the background of
            // backgroundLayout. BlurView blurs that layout with radius 25, using the window's
            // decor background to clear each frame. A 90x90 copy is kept for sharing.
            PicassoHelper.loadBitmap(playingMusic.getAlbumImage() + "@!520", COVER_SIZE, COVER_SIZE, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                    iv_playing_cover.setImageBitmap(bitmap);
                    BitmapDrawable background = new BitmapDrawable(bitmap);
                    backgroundLayout.setBackgroundDrawable(background);
                    float radius = 25f;
                    mBlurView.setupWith(backgroundLayout)
                            .setFrameClearDrawable(getWindow().getDecorView().getBackground())
                            .setBlurAlgorithm(new SupportRenderScriptBlur(PlayerActivity.this))
                            .setBlurRadius(radius)
                            .setHasFixedTransformationMatrix(false);
                    shareBitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);// 分享图片

                }

                @Override
                public void onBitmapFailed() {
                    // On failure only the background falls back to the bundled drawable. The cover
                    // view and shareBitmap keep whatever the previous track left there.
                    backgroundLayout.setBackgroundResource(R.drawable.background);
                    Log.e(TAG, "onBitmapFailed: ");
                }
            });
        }

        // Refreshes the playlist popup's rows for the new track, if an adapter has been attached.
        if (menuWindow.getAdapter() != null) {
            menuWindow.getAdapter().notifyDataSetChanged();
        }


        // Progress polling resumes in both Playing and Paused, so a paused track still shows its
        // position. Preparing instead starts the spinning loading icon on the play button.
        if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Playing || OnlinePlayer.getPlayState() == OnlinePlayer.State.Paused) {
            updateProgressThread.continueTask();
        }
        if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Preparing) {
            iv_play.setImageDrawable(getResources().getDrawable(R.drawable.player_loading));
            runRotate(iv_play);
        }
        // Quality icons are drawn now only for downloaded tracks or when the server listed at
        // least one audio file. Otherwise they appear when loadMusicDetail finishes, since both of
        // its callbacks call showQualityIcon.
        if (isPlayingDownloadedMusic || ((playingMusic.getAudioFileList() != null) && (playingMusic.getAudioFileList().size() >= 1))) {
            showQualityIcon();
        }
        // The detail request runs asynchronously. The button state and the title and artist labels
        // below are updated at once from the current playingMusic.
        loadMusicDetail();
        updatePlayingButtonStatus();
        updatePlayingInfo();


    }


    /**
     * Fetches the server detail for the current track, with a request tag that includes the track
     * id. On success, playingMusic is replaced by an RMusic built from the detail, and
     * mMusicDetail is stored before updateCollectedButtonStatus reads it. On error or a null
     * result, only the quality icons are redrawn and the collect state is left as it was.
     */
    private void loadMusicDetail() {
        String uri = HttpHelper.getMusicDetailUri(playingMusic.getId().toString());
        Log.e(TAG, "loadMusicDetail: " + uri);
        OkHttpClientManager.getInstance();
        OkHttpClientManager.gsonDFGetRequest(uri, "getmusicdetial" + playingMusic.getId(), new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int response) {
                showQualityIcon();
            }

            @Override
            public void onResponse(Call call, MusicDetail result) {
                if (result != null) {
                    mMusicDetail = result;
                    playingMusic = new RMusic(result);
                    showQualityIcon();
                    updateCollectedButtonStatus();


                } else {
                    showQualityIcon();
                }
            }
        });

    }

    /**
     * Two halves of a latch for sharing. shareMusic's image load and detail load each set one of
     * these flags; wxShareMusic shares only once both are true and then clears both.
     */
    private boolean isBitmapLoaded, isPlayPathLoad;
    /**
     * Last detail returned by loadMusicDetail. When the user is logged in,
     * updateCollectedButtonStatus reads its collect flag, and its only caller sets it just before
     * the call.
     */
    private MusicDetail mMusicDetail;


    private void refreshIsDownloaded() {
         /*　不要在这里随意去初始化downloadtask 只拿变量*/
        if (downloadTask == null) {
            // Without a task the track cannot be treated as downloaded. With a task, the answer
            // comes from the "isPDM" preference rather than from the task's own download state.
            Log.e(TAG, "refreshIsDownloaded: downloadTask == null");
            isPlayingDownloadedMusic = false;
        } else {
            isPlayingDownloadedMusic = DataManager.getInstance().getBoolean("isPDM", false);
        }
    }

    /**
     * True only for a finished download whose category matches the requested quality. Because &&
     * binds tighter than ||, the test reads (category 0 and low wanted) or (category 1 or 2 and
     * high wanted). Example: a finished category-2 task gives true for refreshToHighQuality=true
     * and false for false. An unfinished task or no task gives false.
     */
    private boolean getQualityIsDownloaded(boolean refreshToHighQuality) {
        if (downloadTask == null)
            return false;
        if (downloadTask.getDownloadState() == DownloadState.FINISH.ordinal()) {
            if (downloadTask.getCategory() == 0 && !refreshToHighQuality || ((downloadTask.getCategory() == 1 || downloadTask.getCategory() == 2) && refreshToHighQuality)) {
                return true;
            } else
                return false;
        } else
            return false;


    }


    private void refreshIsHighQuality() {
        // Being logged in is required for high quality. When logged in, the flag comes from the
        // stored "isHighQuality" preference with a default of false.
        if (Status.hasLogined()) {
            isHighQuality = DataManager.getInstance().getBoolean("isHighQuality", false);
        } else {
            isHighQuality = false;
        }
    }


    /**
     * 当前曲目是否为16bit，有下载任务时以下载的类别为准
     */
    private boolean currentAlbumIs16bit() {
        // With a task, the downloaded category decides. Category 0 uses the album category (1
        // gives true, any other value gives false) and defaults to true when that is null.
        // Category 1 gives true, and every other category gives false. Example: a category-0 task
        // with album category 2 gives false. Without a task, the track's own is16bit flag is used.
        if (downloadTask != null) {
            if (downloadTask.getCategory() == 0) {
                if (downloadTask.getAlbumCategory() != null) {
                    return downloadTask.getAlbumCategory() == 1;
                } else
                    return true;
            } else
                return (downloadTask.getCategory() == 1);
        } else
            return playingMusic.is16bit();

    }

    /**
     * Re-reads the high-quality flag and recomputes is16bit before choosing icons. In every branch
     * that sets icons, the button for the quality in use gets the plain drawable and the other
     * gets the _2 variant. For a downloaded track the task category decides; a category other than
     * 0, 1 or 2 leaves both icons unchanged.
     */
    private void showQualityIcon() {
        refreshIsHighQuality();
        is16bit = currentAlbumIs16bit();
        if (isPlayingDownloadedMusic) {
            int category = downloadTask.getCategory();
            if (category == 0) {
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3));
                if (is16bit) {
                    iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit_2));
                } else {
                    iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit_2));
                }
                return;
            }
            if (category == 1) {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
                return;
            }
            if (category == 2) {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
                return;
            }
        } else if (is16bit) {
            if (isHighQuality) {

                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
            } else {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit_2));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3));
            }

        } else {
            if (isHighQuality) {

                Log.e("xxa", "showQualityIcon: isHighQuality" + isHighQuality);
                // The "isTempToMp3" preference, which the networkInvalid receiver sets on error
                // code 1, makes a 24-bit track show MP3 as the active quality even while high
                // quality is on.
                if (DataManager.getInstance().getBoolean("isTempToMp3", false)) {
                    Log.e("xxa", "showQualityIcon: isTempToMp3true");

                    iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit_2));
                    iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3));

                } else {
                    Log.e("xxa", "showQualityIcon: isTempToMp3false");

                    iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit));
                    iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
                }
            } else {
                Log.e("xxa", "showQualityIcon: isHighQuality" + isHighQuality);

                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit_2));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3));

            }
        }


    }

    /**
     * Bobs the view up and down by 10 pixels while fading it in on the first step and out on the
     * last. setDuration on an AnimatorSet applies to each child, so each of the seven sequential
     * steps lasts 800 ms, about 5600 ms in total. isShowingHint is cleared only in onAnimationEnd.
     */
    private void playAnimation(ImageView view) {
        if (isShowingHint)
            return;

        isShowingHint = true;
        ObjectAnimator translationAlpha1 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        ObjectAnimator translation1 = ObjectAnimator.ofFloat(view, "TranslationY", 0, -10);
        ObjectAnimator translation2 = ObjectAnimator.ofFloat(view, "TranslationY", -10, 10);
        ObjectAnimator translation3 = ObjectAnimator.ofFloat(view, "TranslationY", 10, -10);
        ObjectAnimator translation4 = ObjectAnimator.ofFloat(view, "TranslationY", -10, 10);
        ObjectAnimator translation5 = ObjectAnimator.ofFloat(view, "TranslationY", 10, -10);
        ObjectAnimator translation6 = ObjectAnimator.ofFloat(view, "TranslationY", -10, 10);
        ObjectAnimator translation7 = ObjectAnimator.ofFloat(view, "TranslationY", 10, 0);
        ObjectAnimator translationAlpha2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(translation1, translation2, translation3, translation4, translation5, translation6, translation7);
        animatorSet.play(translation7).with(translationAlpha2);
        animatorSet.play(translation1).with(translationAlpha1);
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.e(TAG, "onAnimationStart: " + System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e(TAG, "onAnimationEnd: " + System.currentTimeMillis());
                isShowingHint = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Pauses the polling and resets both time labels and the seek bar to zero. Skip, previous and
     * quality changes call it before asking the player to switch, so the old track's position is
     * not shown while the new one prepares.
     */
    private void stopUpdate() {
        updateProgressThread.pauseTask();
        setZeroDurationTimeText();
        setZeroCurrentTimeText();
        circularSeekbar.setAngle(0);
        circularSeekbar.movePointByCurrentProgress();
    }


    private void updatePlayingInfo() {
        // The null checks here only choose the log message. The trim calls below still need a
        // non-null name and artist.
        if (playingMusic.getName() == null) {
            Log.i("zxcv", "playingMusic.getName() = null");
        } else {
            Log.i("zxcv", "playingMusic.getName() " + playingMusic.getName().trim());
        }

        if (playingMusic.getArtist() == null) {
            Log.i("zxcv", "playingMusic.getArtist() = null");
        } else {
            Log.i("zxcv", "playingMusic.getArtist() " + playingMusic.getArtist().trim());
        }


        String musicName = playingMusic.getName().trim();
        String artistName = playingMusic.getArtist().trim();
        tv_music_name.setText(musicName);
        tv_artist_name.setText(artistName);
        // Selecting the TextViews is what lets marquee-ellipsized text scroll, if the layout uses
        // marquee.
        tv_music_name.setSelected(true);
        tv_artist_name.setSelected(true);
    }

    private void updateCollectedButtonStatus() {
        // For a logged-in user the server's detail decides: a collect flag of 1 means collected.
        // Otherwise the local RMusic table decides, and any stored row for the id counts as
        // collected.
        if (Status.hasLogined()) {
            if (mMusicDetail.getIsCollect() == 1) {
                isCollected = true;
                iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_selected));
            } else {
                isCollected = false;
                iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_no_selected));
            }
        } else {
            if (DBManager.getInstance().getRMusicById(playingMusic.getId()) == null) {
                isCollected = false;
                iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_no_selected));
            } else {
                isCollected = true;
                iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_selected));
            }
        }


        Log.e(TAG, "updateMediaInfo: isCollected:" + isCollected);

    }

    /**
     * Sends the track id with type argument 2, the same argument addMusicToCollection uses. The
     * button is re-enabled on both error and response, but the icon and isCollected change only
     * when the result code is true.
     */
    private void removeMusicFromCollection(final ImageView iv_fm_like) {
        String uri = HttpHelper.getDeleteAlbumMusicCollectionUrl();
        OkHttpClientManager.gsonDFPostRequest(uri, "delete collection" + this.playingMusic.getId(), Config.getDeleteMusicOrAlbumCollectionParams(this.playingMusic.getId(), 2), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {

            @Override
            public void onError(Call call, Exception e, int response) {
                iv_fm_like.setClickable(true);
            }

            @Override
            public void onResponse(Call call, CommonPlaylistResult result) {
                iv_fm_like.setClickable(true);
                if (result.isResultCode()) {
                    iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_no_selected));
                    isCollected = false;
                }
            }
        });
    }


    /**
     * The request tag includes the track id. On success the filled icon is shown with the collect
     * animation and isCollected becomes true. A failed result code or a network error shows a
     * toast, and the button is re-enabled in every path.
     */
    private void addMusicToCollection(final ImageView iv_fm_like) {
        String uri = HttpHelper.getCollectAlbumOrMusicUrl();
        String tag = "collect" + this.playingMusic.getId();
        OkHttpClientManager.gsonDFPostRequest(uri, tag, Config.getCollectMusicOrAlbumParams(this.playingMusic.getId(), 2), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
            @Override
            public void onError(Call call, Exception e, int response) {
                ToastHelper.getInstance().showShortToast("网络异常，收藏失败");
                iv_fm_like.setClickable(true);
            }

            @Override
            public void onResponse(Call call, CommonPlaylistResult result) {
                if (result.isResultCode()) {
                    iv_fm_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_selected));
                    Animation animation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.anim_collect);
                    iv_fm_like.startAnimation(animation);
                    isCollected = true;
                } else {
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
                iv_fm_like.setClickable(true);

            }
        });
    }

    /**
     * Playing and Paused toggle, and Stopped starts the service. Preparing matches neither branch,
     * so taps while loading are ignored.
     */
    public void onPlayClick(View view) {
        if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Playing || OnlinePlayer.getPlayState() == OnlinePlayer.State.Paused) {
            OnlinePlayer.getInstance().togglePlayService();
        } else if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Stopped) {
            OnlinePlayer.getInstance().startPlayService();
        }

    }


    /**
     * Progress is reset before the skip request, and the controls stay disabled until a Playing or
     * Stopped status re-enables them or onResume runs.
     */
    public void onPreviousClick(View view) {
        stopUpdate();
        OnlinePlayer.getInstance().playPreviousService();
        setUnclick();


    }

    public void onNextClick(View view) {
        stopUpdate();
        OnlinePlayer.getInstance().playNextService();
        setUnclick();
    }

    /**
     * setUnclick and setClickable cover the same ten views; a control added to one list must be
     * added to the other, or it stays locked or unlocked out of step.
     */
    private void setUnclick() {
        iv_previous.setClickable(false);
        iv_next.setClickable(false);
        iv_play.setClickable(false);
        iv_play_mode.setClickable(false);
        iv_fm_like.setClickable(false);
        iv_fm_playlist.setClickable(false);
        iv_quality_mp3.setClickable(false);
        iv_quality_flac.setClickable(false);
        iv_fm_download.setClickable(false);
        iv_fm_more.setClickable(false);
    }

    private void setClickable() {
        iv_previous.setClickable(true);
        iv_next.setClickable(true);
        iv_play.setClickable(true);
        iv_play_mode.setClickable(true);
        iv_fm_like.setClickable(true);
        iv_fm_playlist.setClickable(true);
        iv_quality_mp3.setClickable(true);
        iv_quality_flac.setClickable(true);
        iv_fm_download.setClickable(true);
        iv_fm_more.setClickable(true);
    }

    /**
     * In normal mode the play mode cycles inside OnlinePlayer. In FM mode the same button switches
     * to the next album, as the existing comment notes, and locks the controls until the new track
     * reports its status.
     */
    public void onPlayModeClick(View view) {
        if (!isFmMode) {
            OnlinePlayer.getInstance().changePlayMode();

        }
        /*重新加载下一页数据*/
        else {
            OnlinePlayer.getInstance().changeToNextAlbumService();
            setUnclick();
        }


    }

    /**
     * Draws the mode icon from PlayListManager's current mode; an unknown mode leaves the icon
     * unchanged. With toggle true, the mode is also saved under "playMode", which processFmMode
     * restores on the next start. The switchPlayMode broadcast calls this with true.
     */
    private void setPlayModeImage(boolean toggle) {
        int playMode = PlayListManager.getInstance().getPlayMode();
        switch (playMode) {
            case PlayListManager.PLAY_MODE_REPEAT_SINGEL:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_repeat_single));
                break;
            case PlayListManager.PLAY_MODE_REPEAT_ORDER:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_repeat_order));
                break;
            case PlayListManager.PLAY_MODE_ORDER:

                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_order));
                break;
            case PlayListManager.PLAY_MODE_SHUFFLE:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_shuffle));
                break;
            default:
                break;
        }
        if (toggle) {
            writePlayModeToPreference(playMode);

        }
    }


    /**
     * 写入播放模式
     */
    private void writePlayModeToPreference(int playMode) {
        // Stored under "playMode", the key processFmMode reads with MODE_ORDER_PLAY as the
        // default.
        DataManager.getInstance().putInt("playMode", playMode);

    }

    /**
     * Same mode-to-icon mapping as the boolean overload, but for a given mode and without saving
     * it; processFmMode uses it with the stored preference at startup.
     */
    private void setPlayModeImage(int playMode) {

        switch (playMode) {
            case PlayListManager.PLAY_MODE_REPEAT_SINGEL:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_repeat_single));
                break;
            case PlayListManager.PLAY_MODE_REPEAT_ORDER:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_repeat_order));
                break;
            case PlayListManager.PLAY_MODE_ORDER:

                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_order));
                break;
            case PlayListManager.PLAY_MODE_SHUFFLE:
                iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_play_mode_shuffle));
                break;
            default:
                break;
        }


    }

    /**
     * Maps OnlinePlayer.State onto the play button. Playing re-enables the controls, resumes
     * polling and shows pause. Preparing shows the spinning loader. Paused and Stopped clear the
     * spin and show play, but only Stopped also re-enables the controls.
     */
    private void updatePlayingButtonStatus() {
        OnlinePlayer.State status = OnlinePlayer.getPlayState();
        Log.e("xxa", "update: status :" + status);

        switch (status) {
            case Playing:
                setClickable();
                updateProgressThread.continueTask();
                stopRotate(iv_play);
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                break;
            case Preparing:
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.player_loading));
                runRotate(iv_play);
                break;
            case Paused:

                stopRotate(iv_play);
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                break;
            case Stopped:
                Log.e("PlayerActivity", "updatePlayingButtonStatus()");
                stopRotate(iv_play);
                setClickable();
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                break;
        }


    }


    /**
     * Same UI mapping for status values pushed through the observer: PLAYING, TRANSITIONING,
     * PAUSED_PLAYBACK and STOP. Any other value leaves the button as it is.
     */
    private void updatePlayingButtonStatus(MyPlayStatus.PlayStatus status) {

        Log.e("xxa", "update: status :" + status);
        switch (status) {
            case PLAYING:
                setClickable();
                updateProgressThread.continueTask();
                stopRotate(iv_play);
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                break;
            case TRANSITIONING:
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.player_loading));
                runRotate(iv_play);
                break;
            case PAUSED_PLAYBACK:

                stopRotate(iv_play);
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                break;
            case STOP:
                stopRotate(iv_play);
                setClickable();
                iv_play.setImageDrawable(getResources().getDrawable(R.drawable.play));
                break;
        }


    }

    /**
     * Observable notifications can arrive on any thread, so the UI work is posted to the main
     * thread. A null payload is ignored, and any other payload must be a MyPlayStatus.PlayStatus
     * for the cast to succeed.
     */
    @Override
    public void update(Observable o, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    updatePlayingButtonStatus((MyPlayStatus.PlayStatus) data);
                }
            }
        });

    }

    /**
     * Loads the rotation with a linear interpolator so the loader spins at a constant speed.
     * setAnimation attaches it to be run when the view next draws, and stopRotate removes it with
     * clearAnimation.
     */
    public void runRotate(View view) {
        Animation rotate_preparing = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_preparing);
        rotate_preparing.setInterpolator(new LinearInterpolator());
        view.setAnimation(rotate_preparing);
    }

    private void stopRotate(ImageView view) {
        view.clearAnimation();
    }

    /**
     * Polling loop for the progress display. Both flags are volatile so that writes from the UI
     * thread reach the loop. While active, it posts UPDATE_PROGRESS only when the player is paused
     * or playing and sleeps 500 ms. While paused, it only sleeps 1000 ms. A pauseTask call
     * therefore takes effect within one sleep.
     */
    class UpdateProgressThread extends Thread {
        private volatile boolean hasTask = true;
        private volatile boolean pauseBarFlag = false;

        @Override
        public void run() {
            // A do-while, so the body runs at least once even if finishTask is called before the
            // first pass.
            do {
                if (!pauseBarFlag) {//pauseBarFlag=false，即进度条正在更新


                    if (OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isPlaying()) {
                        playingStatusHandler.sendEmptyMessage(UPDATE_PROGRESS);
                    }
                    mySleep(500);

                } else {//pauseBarFlag=true,即进度条暂停更新

                    mySleep(1000);
                }
            } while (hasTask);
        }

        /**
         * An interrupt only cuts the sleep short; it is swallowed, and the loop keeps running
         * until hasTask is false.
         */
        private void mySleep(long ms) {
            try {
                sleep(ms);
            } catch (InterruptedException e) {

            }
        }

        @Override
        public synchronized void start() {
            super.start();

        }

        public void finishTask() {
            this.hasTask = false;
        }

        //暂停进度条
        public void pauseTask() {
            this.pauseBarFlag = true;
        }

        //继续进度条
        public void continueTask() {
            this.pauseBarFlag = false;
        }
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity, and updateProgressUI runs on that thread. Removing queued UPDATE_PROGRESS messages
     * first collapses a backlog into a single redraw.
     */
    private Handler playingStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            removeMessages(UPDATE_PROGRESS);
            switch (msg.what) {


                case UPDATE_PROGRESS:
                    updateProgressUI();
                    break;

            }
        }
    };


    /**
     * Reads the duration and position fresh on each tick and skips the tick if the position is
     * past the duration. For example, a position of 185000 ms against 180000 ms draws nothing.
     * Otherwise the maximum is set before the progress, so a duration of 200000 ms with a position
     * of 50000 ms puts the thumb a quarter of the way round before it is redrawn.
     */
    private void updateProgressUI() {

        duration = OnlinePlayer.getInstance().getDurationMS();
        currentPosition = OnlinePlayer.getInstance().getCurrentPositionMS();
        if (currentPosition > duration) {
            return;
        }

        if (currentPosition <= duration) {
            setDurationTimeText();
            setPrograssDuration(duration);
            setCurrentTimeText();
            setCurrentPrograss(currentPosition);
            circularSeekbar.movePointByCurrentProgress();
        } else {
            OnlinePlayer.getInstance().isPaused();
        }

    }


    /**
     * These setters all pass millisecond values to PlayerHelper.getTimeFromMillionSecond for
     * formatting; the zero variants are used by stopUpdate to blank the labels.
     */
    private void setDurationTimeText() {
        tv_duration.setText(PlayerHelper.getTimeFromMillionSecond(duration));
    }

    private void setZeroDurationTimeText() {
        tv_duration.setText(PlayerHelper.getTimeFromMillionSecond(0));
    }

    private void setCurrentTimeText() {

        tv_current_progress.setText(PlayerHelper.getTimeFromMillionSecond(currentPosition));
    }

    private void setZeroCurrentTimeText() {

        tv_current_progress.setText(PlayerHelper.getTimeFromMillionSecond(0));
    }

    private void setCurrentTimeTextByPoint(long progress) {
        tv_current_progress.setText(PlayerHelper.getTimeFromMillionSecond(progress));
    }

    private void setCurrentPrograss(long progress) {
        circularSeekbar.setProgress(progress);
    }

    private void setPrograssDuration(long duration) {
        circularSeekbar.setMaxProgress(duration);
    }


    /**
     * The button is disabled first so repeated taps do not send duplicate requests. For a
     * logged-in user, the server call re-enables it in its callback. Otherwise the change is made
     * in the local database at once: a com.lannero.music.db.RMusic row is inserted or deleted, and
     * the button is re-enabled directly.
     */
    public void onCollectClick(View view) {

        final ImageView collect = (ImageView) view;
        collect.setClickable(false);
        if (Status.hasLogined() == true) {
            if (isCollected) {
                removeMusicFromCollection(collect);
            } else {
                addMusicToCollection(collect);
            }
        } else {
            if (isCollected) {
                DBManager.getInstance().deleteRMusicById(playingMusic.getId());
                collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_no_selected));
                isCollected = false;
            } else {
                // The fully qualified name is needed because the imported bean RMusic has the same
                // simple name as this database entity.
                com.lannero.music.db.RMusic rMusicOnline = new com.lannero.music.db.RMusic(playingMusic);
                DBManager.getInstance().insert(rMusicOnline);
                collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_selected));
                Animation animation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.anim_collect);
                view.startAnimation(animation);
                isCollected = true;
            }
            collect.setClickable(true);
        }
    }


    /**
     * Adding to a playlist requires login; otherwise the login popup is shown.
     */
    public void onAddPlaylisClick(View view) {
        if (Status.hasLogined()) {
            UIHelper.startAddToPlayListActivity(activity, playingMusic);
        } else {
            loginPopupWindow.show();
        }
    }

    /**
     * The FLAC button follows the same path as the high-quality button.
     */
    public void onChangeFlacQualityClick(View view) {
        Log.i("xcvb", "onChangeFlacQualityClick-->");
        onHighQualityClick(view);


    }

    public void onChangeMP3QualityClick(View view) {
        Log.i("xcvb", "onChangeMP3QualityClick-->");

        // Acts only when leaving high quality or a downloaded file. A track whose published flag
        // is not 1 cannot switch to MP3, and a toast says so.
        if (isHighQuality || isPlayingDownloadedMusic) {
            if (playingMusic.getIsPublished() == 1) {
                refreshQuality(false);
            } else {
                ToastHelper.getInstance().showShortToast("该歌曲MP3没有版权，不能切换");
            }
        }


    }

    /**
     * Login is required. For a paid 24-bit track, a finished or unfinished category-2 download
     * task switches at once; otherwise the album detail is fetched, then the purchase list is
     * fetched. A bought album switches after the optional alert, and an unbought one gets the pay
     * popup. Any other track needs the "isVip" preference: without it the open-VIP popup shows,
     * and with it the switch happens unless high quality is already active on an online track.
     */
    public void onHighQualityClick(View v) {
        if (!Status.hasLogined()) {
            loginPopupWindow.show();
            return;
        }

        if (playingMusic.is24Bit() && playingMusic.getPrice() > 0.00f) {
            if (downloadTask != null && downloadTask.getCategory() == 2) {
                Log.e(TAG, "onHighQualityClick: refreshQuality");
                refreshQuality(true);
                return;
            }

            String url = HttpHelper.getAlbumDetailUri(playingMusic.getAlbumid());
            OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest", new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                @Override
                public void onError(Call call, Exception e, int response) {

                }

                @Override
                public void onResponse(Call call, AlbumDetail response) {
                    String url2 = HttpHelper.getBuyInfoRecordUrl();
                    OkHttpClientManager.gsonDFGetRequest(url2, "getBuyInfoRecord ", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
                        @Override
                        public void onError(Call call, Exception e, int response) {
                            Log.e(TAG, "onError: ");
                            ToastHelper.getInstance().showShortToast("网络错误");
                        }

                        @Override
                        public void onResponse(Call call, List<BoughtItemInfo> result) {
                            // The id comes from the outer AlbumDetail response, and the purchase
                            // records are scanned linearly until one matches it.
                            long albumId = response.getId();
                            boolean isAlbumBought = false;
                            for (BoughtItemInfo record : result) {
                                if (record.getAlbumId() == albumId) {
                                    isAlbumBought = true;
                                    break;
                                }

                            }
                            if (isAlbumBought) {
                                // Marks the album as bought in the DataManager cache. The alert is
                                // skipped once "noLongerHint24bit" has been stored, which
                                // show24bitAlert does when its checkbox is ticked.
                                DataManager.getInstance().getBought24bitArray().put(albumId, true);
                                boolean isShowAlert = DataManager.getInstance().getBoolean("noLongerHint24bit", false);
                                if (!isShowAlert) {
                                    show24bitAlert();
                                } else {
                                    Log.e(TAG, "onResponse: refreshQuality");
                                    refreshQuality(true);
                                }
                            } else {
                                ToastHelper.getInstance().showShortToast("你尚未购买此专辑");
                                // Passing this activity as the AuditionListener makes the popup's
                                // audition choice call onAuditionClick.
                                PayConfirmPopupWindow payConfirmPopupWindow = new PayConfirmPopupWindow(v, PlayerActivity.this,
                                        playingMusic.getAlbumid(), PlayerActivity.this);
                                payConfirmPopupWindow.show();
                            }


                        }

                    });
                }
            });


        } else {
            // "isVip" is the preference that processStreamMealExtraData writes after checking the
            // monthly product.
            boolean isVip = DataManager.getInstance().getBoolean("isVip", false);
            if (!isVip) {
                OpenVipPopupWindow openVipPopupWindow = new OpenVipPopupWindow(v, this);
                openVipPopupWindow.show();
            } else {
                if (!isHighQuality || isPlayingDownloadedMusic) {
                    Log.e(TAG, "onHighQualityClick: refreshQuality---");
                    refreshQuality(true);
                }

            }


        }


    }


    /**
     * Builds a fresh OMoreMenu for each tap, with every action bound to the current playingMusic.
     * Delete is disabled. The share action gets whatever shareBitmap holds at this moment.
     */
    public void onMoreClick(View view) {

        OMoreMenu menu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), backgroundLayout, "更 多");
        menu.disableDelete();
        menu.setAddAction(new MenuAddToPlayListListener(playingMusic, menu, activity, loginPopupWindow));
        menu.setDownloadAction(new DownloadPopWindowListener(activity, menu, playingMusic.getId(), loginPopupWindow, toolbar));
        menu.setShareAction(new ShareClickListener(menu, (BaseActivity) activity, backgroundLayout, playingMusic,shareBitmap));
        menu.setArtistAction(new ArtistClickListener(playingMusic, menu, this));
        menu.setAlbumeAction(new AlbumClickListener(activity, playingMusic, menu));
        menu.setCountdownAction(new CountdownClickListener(activity, menu));
        menu.show();
    }

    /**
     * Both buttons save "noLongerHint24bit" when the checkbox is ticked, but only the positive
     * button switches to high quality.
     */
    private void show24bitAlert() {
        View hintView = View.inflate(this, R.layout.dialog_24bit_online, null);
        CheckBox cb_no_longer = (CheckBox) hintView.findViewById(R.id.cb_no_longer);

        new AlertDialog.Builder(this)
                .setView(hintView)
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    Log.e(TAG, "show24bitAlert: refreshQuality refreshQuality");
                    refreshQuality(true);
                    if (cb_no_longer.isChecked()) {
                        DataManager.getInstance().putBoolean("noLongerHint24bit", true);
                    }
                }).setNegativeButton("取消", (dialogInterface, i) -> {
            if (cb_no_longer.isChecked()) {
                DataManager.getInstance().putBoolean("noLongerHint24bit", true);
            }
        }).show();

    }


    /**
     * Refuses to switch when the requested quality has not been downloaded and there is no
     * connection. Example: with a finished category-1 task and toHighQuality true, it proceeds
     * offline. Otherwise it stores "isJCQ", locks the controls, draws the new icons, resets the
     * progress, saves "isHighQuality" and only then calls startPlayService.
     */
    private void refreshQuality(boolean toHighQuality) {
        NetworkUtils networkUtils = new NetworkUtils(this);
        if (getQualityIsDownloaded(toHighQuality) == false && !networkUtils.isConnectingToInternet()) {
            ToastHelper.getInstance().showShortToast("无网络连接，无法转换至该音质，请检查网络连接");
            return;
        }

        DataManager.getInstance().putBoolean("isJCQ", true);

        setUnclick();

        if (toHighQuality) {
            Log.e("xxa", "refreshQuality: toHighQuality" + toHighQuality);

            // In high mode the icon follows the track's is24Bit flag, not the is16bit field.
            if (playingMusic.is24Bit()) {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
            } else {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit));
                iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3_2));
            }

            isHighQuality = true;
            stopUpdate();
            DataManager.getInstance().putBoolean("isHighQuality", true);
            OnlinePlayer.getInstance().startPlayService();

        } else {
            Log.e("xxa", "refreshQuality: toHighQuality" + toHighQuality);

            // In MP3 mode the FLAC icon uses is16bit as last computed by showQualityIcon.
            if (is16bit) {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_16bit_2));
            } else {
                iv_quality_flac.setImageDrawable(getResources().getDrawable(R.drawable.button_24bit_2));
            }
            iv_quality_mp3.setImageDrawable(getResources().getDrawable(R.drawable.button_mp3));
            isHighQuality = false;
            stopUpdate();
            DataManager.getInstance().putBoolean("isHighQuality", false);
            Log.e("PlayerActivity", "refreshQuality: before startPlayService");
            OnlinePlayer.getInstance().startPlayService();

        }
    }

    /**
     * Shows a blocking spinner while a signed request checks the monthly product, using a device
     * key derived from the API key. A valid result stores both "isVip" and "isHighQuality" as true
     * and switches to high quality. An invalid result stores "isVip" as false. A network error
     * leaves both preferences unchanged and shows a toast. It is triggered by the loadVIPInfo
     * broadcast.
     */
    public void processStreamMealExtraData() {
        final ProgressDialog vipInfoPD = new ProgressDialog(this);
        vipInfoPD.setMessage("正在加载VIP信息，请稍等");
        vipInfoPD.show();
        String uri = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(), SignaturGenUtil.getAndSetDeviceKey(HttpHelper.getApikey()));

        OkHttpClientManager.gsonDFGetRequest(uri, "login_MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int response) {

                vipInfoPD.dismiss();
                ToastHelper.getInstance().showShortToast("网络错误，加载Vip信息失败，请重试");
            }

            @Override
            public void onResponse(Call call, NewStreamMealInfo result) {
                if (result.isValid()) {
                    DataManager.getInstance().putBoolean("isVip", true);
                    DataManager.getInstance().putBoolean("isHighQuality", true);
                    Log.e("PlayerActivity", "onResponse:  isHighQuality refreshQuality");
                    refreshQuality(true);
                } else {
                    DataManager.getInstance().putBoolean("isVip", false);
                }
                vipInfoPD.dismiss();

            }
        });
    }


    @Override
    public void onRightDrag() {
        // Closes the lyrics when a right drag happens inside LrcView and sets
        // justDismissLrcFragment. The next left drag on the container then only clears that flag
        // instead of reopening the lyrics; the drag after that reopens them.
        if(isLrcVisible){
            Log.e(TAG, "onRightDrag: 右滑");
            closeLrcFragment();
            rl_play_view_set.setVisibility(View.VISIBLE);
            isLrcVisible = false;
            indicator.setShowLeft(!isLrcVisible);
            justDismissLrcFragment = true;
        }
    }


    /**
     * Whether lrcFragment is currently added. The drag handlers check it, so the fragment is never
     * added while already shown or removed while absent.
     */
    private boolean isLrcVisible;
    private boolean justDismissLrcFragment;

    /**
     * Adds the lyrics fragment over the player view with the push animations; closeLrcFragment
     * removes the same instance with the same animations.
     */
    private void initLrcFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        transaction.add(R.id.fragment_container, lrcFragment);
        transaction.commit();
    }

    private void closeLrcFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        transaction.remove(lrcFragment);
        transaction.commit();
    }

    /**
     * Checks first that the Wx client is installed and supports the API, and returns with a toast
     * if not. The left and right menu choices pass 0 and 1 to shareMusic.
     */
    public void onShareClick(View view) {
        if (!WxApiHelper.isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return;
        }
        if (!WxApiHelper.isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return;
        }
        WechatShareMenu shareMenu = new WechatShareMenu(activity, WechatShareMenu.getLayoutView(activity), view);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMusic(0);
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMusic(1);

            }
        });
        shareMenu.show();
    }

    public void shareMusic(int which) {
        // Fast path: shares at once when a usable bitmap exists and the track has a test URL.
        if (shareBitmap != null && !shareBitmap.isRecycled() && playingMusic.getTesturl() != null) {
            WxApiHelper.shareMusic(which, playingMusic.getId().toString(), playingMusic.getTesturl(), playingMusic.getName(), playingMusic.getArtist(), playingMusic.getAlbumid().toString(), shareBitmap);

        } else {
            // Slow path: starts two loads in parallel, the 150-pixel cover and the music detail.
            // Each sets its latch flag and calls wxShareMusic, so the later of the two performs
            // the share. A failed image load still sets its flag, so the share goes ahead with
            // whatever shareBitmap holds. A failed detail load dismisses the dialog and leaves
            // isPlayPathLoad false, so no share is sent.
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.show();
            PicassoHelper.loadBitmap(playingMusic.getAlbumimg() + "@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    shareBitmap = bitmap;
                    isBitmapLoaded = true;
                    wxShareMusic(which, pd);

                }

                @Override
                public void onBitmapFailed() {
                    isBitmapLoaded = true;
                    wxShareMusic(which, pd);
                }
            });
            String url = HttpHelper.getMusicDetailUri(playingMusic.getId().toString());
            OkHttpClientManager.gsonDFGetRequest(url, "getMusicDetailTask", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                @Override
                public void onError(Call call, Exception e, int response) {
                    ToastHelper.getInstance().showLongToast("分享链接加载失败");
                    pd.dismiss();
                }

                @Override
                public void onResponse(Call call, MusicDetail result) {
                    isPlayPathLoad = true;
                    playingMusic = new RMusic(result);
                    wxShareMusic(which, pd);
                }
            });
        }
    }

    /**
     * Shares only when both latch flags are true. Before the helper is called, setSharing and
     * Status.sharingType are set. Both flags are then cleared so the next share starts from an
     * empty latch.
     */
    private void wxShareMusic(int which, ProgressDialog pd) {
        Log.e(TAG, "wxShareMusic: isBitmapLoaded:" + isBitmapLoaded + " isPlayPathLoad:" + isPlayPathLoad);
        if (isBitmapLoaded && isPlayPathLoad) {
            setSharing(true);
            Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
            WxApiHelper.shareMusic(which, playingMusic.getId().toString(), playingMusic.getTesturl(), playingMusic.getName(), playingMusic.getArtist(), playingMusic.getAlbumid().toString(), shareBitmap);
            isBitmapLoaded = false;
            isPlayPathLoad = false;
            pd.dismiss();
        }
    }


    /**
     * Drag down on the container ends the screen with its shared-element transition. Drag left
     * opens the lyrics unless they were just dismissed from LrcView, and it always clears that
     * flag. Drag right closes them while visible.
     */
    private void setDragListener() {
        fragment_container.setOnDragDownListener(new CustomFrameLayout.OnDragDownListener() {
            @Override
            public void onDragDown() {
                ActivityCompat.finishAfterTransition(PlayerActivity.this);
            }
        });
        fragment_container.setOnDragLeftListener(new CustomFrameLayout.OnDragLeftListener() {
            @Override
            public void onDragLeft() {
                Log.e(TAG, "onDragLeft: ");
                if (!isLrcVisible) {
                    if(!justDismissLrcFragment){
                        rl_play_view_set.setVisibility(View.INVISIBLE);
                        isLrcVisible = true;
                        initLrcFragment();
                        indicator.setShowLeft(!isLrcVisible);
                    }
                    justDismissLrcFragment = false;
                }
            }
        });
        fragment_container.setOnDragRightListener(new CustomFrameLayout.OnDragRightListener() {
            @Override
            public void onDragRight() {
                if (isLrcVisible) {
                    Log.e(TAG, "onTouchEvent: 右滑");
                    closeLrcFragment();
                    rl_play_view_set.setVisibility(View.VISIBLE);
                    isLrcVisible = false;
                    indicator.setShowLeft(!isLrcVisible);
                }
            }
        });
    }

    /**
     * Only the jumpFrom extra is read.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        jumpFrom = intent.getStringExtra("jumpFrom");
    }


    private void processFmMode() {
        // In FM mode the play-mode button shows the next-album icon, matching onPlayModeClick.
        // Playback is started when FM was not already playing or the player is stopped. In normal
        // mode the saved play-mode icon is restored, with MODE_ORDER_PLAY as the default.
        if (isFmMode) {
            iv_play_mode.setImageDrawable(getResources().getDrawable(R.drawable.icon_fm_change_play_list));

            if (!isPlayingFm || OnlinePlayer.getPlayState() == OnlinePlayer.State.Stopped) {
                startFmPlay();
            }
        } else {

            setPlayModeImage(DataManager.getInstance().getInt("playMode", PlayListManager.MODE_ORDER_PLAY));
        }
    }

    private void getFmMode() {
        // jumpFromlogo restores the last FM mode and records that state as isPlayingFm.
        // jumpFromOther forces normal mode and saves it. jumpFromFm forces FM mode, saves it and
        // reads isPlayingFm from the preference. Any other value leaves both flags false.
        switch (jumpFrom) {
            case "jumpFromlogo":
                isFmMode = DataManager.getInstance().getBoolean("isFmMode", false);
                DataManager.getInstance().putBoolean("isPlayingFm", isFmMode);
                isPlayingFm = isFmMode;
                break;
            case "jumpFromOther":
                isFmMode = false;
                DataManager.getInstance().putBoolean("isFmMode", isFmMode);
                break;
            case "jumpFromFm":
                isFmMode = true;
                DataManager.getInstance().putBoolean("isFmMode", isFmMode);
                isPlayingFm = DataManager.getInstance().getBoolean("isPlayingFm", false);
                break;
        }
    }


    /**
     * The same receiver is registered with two filters. The switchSong action gets its own filter
     * with priority 888. Both registrations stay active until the single unregisterReceiver in
     * onDestroy.
     */
    private void registerAllReciever() {
        myBroadcastReceiver = new MyBroadcastReceiver();

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.lannero.music.core.MusicService.switchPlayMode");
        myIntentFilter.addAction("com.lannero.music.core.MusicService.networkInvalid");
        myIntentFilter.addAction("com.lannero.music.receiver.dismissPopupWindow");
        myIntentFilter.addAction("com.lannero.update.download.music");
        myIntentFilter.addAction("com.lannero.music.receiver.updatePlayingCacheProgress");
        myIntentFilter.addAction("com.lannero.music.receiver.loadVIPInfo");
        registerReceiver(myBroadcastReceiver, myIntentFilter);

        myIntentFilter = new IntentFilter();
        myIntentFilter.setPriority(888);
        myIntentFilter.addAction("com.lannero.music.core.MusicService.switchSong");
        registerReceiver(myBroadcastReceiver, myIntentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cases must match the action strings registered in registerAllReciever exactly;
            // an action that matches no case is ignored.
            switch (intent.getAction()) {
                case "com.lannero.music.core.MusicService.switchPlayMode":
                    setPlayModeImage(true);
                    break;
                case "com.lannero.music.core.MusicService.switchSong":
                    Log.e(TAG, "onReceive: FILTER_ACTION_SWITCH_SONG");
                    updateMediaInfo(true);
                    break;
                case "com.lannero.music.core.MusicService.networkInvalid":
                    Log.e("xxa", "onReceive: FILTER_ACTION_NETWORK_INVALID");
                    stopUpdate();
                    // A missing extra defaults to 888, which falls through to the generic
                    // network-error toast. Code 2 reports that DTS playback is unsupported. Code 1
                    // reports that 24-bit tracks must be downloaded first, stores "isTempToMp3"
                    // and falls back to MP3 through refreshQuality(false).
                    int errorCode = intent.getIntExtra("urlNullReason", 888);
                    if (errorCode == 2) {
                        ToastHelper.getInstance().showLongToast("暂不支持DTS播放");
                    } else if (errorCode == 1) {
                        ToastHelper.getInstance().showLongToast("24bit歌曲需先下载");
                        DataManager.getInstance().putBoolean("isTempToMp3", true);
                        refreshQuality(false);
                    } else {
                        Log.e(TAG, "onReceive: ");
                        ToastHelper.getInstance().showLongToast("网络错误");
                    }

                    break;
                case "com.lannero.music.receiver.dismissPopupWindow":
                    if (loginPopupWindow != null)
                        loginPopupWindow.disMiss();
                    break;
                case "com.lannero.update.download.music":
                    // The downloaded icon is shown only when the finished download's id equals the
                    // track on screen.
                    long downloadReciever = intent.getLongExtra("downloadMusicId", 0L);
                    if (playingMusic != null && downloadReciever == playingMusic.getId()) {
                        iv_fm_download.setImageDrawable(getResources().getDrawable(R.drawable.downloaded_icon));
                    }

                    break;

                case "com.lannero.music.receiver.updatePlayingCacheProgress":
                    // The cache ring takes the percentage from the broadcast, with 0 when the
                    // extra is missing.
                    circularSeekbar.setCachedPercent(intent.getIntExtra("percentsAvailable", 0));
                    break;
                case "com.lannero.music.receiver.loadVIPInfo":
                    processStreamMealExtraData();
                    break;
            }

        }
    }


    /**
     * Called by the pay popup's audition choice; it restarts playback without changing the quality
     * preferences.
     */
    @Override
    public void onAuditionClick() {
        OnlinePlayer.getInstance().startPlayService();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    /**
     * A tap on the row already playing toggles play and pause; any other row skips to that
     * position.
     */
    public void playByPosition(int position) {

        if (position == OnlinePlayer.getInstance().getPlayingListMusicCurPos()) {
            OnlinePlayer.getInstance().togglePlayService();
        } else {
            OnlinePlayer.getInstance().skipSongService(position);
        }

    }

    /**
     * Time of the last accepted playlist tap, in milliseconds. The value 0 marks that no tap has
     * been accepted yet, so the first tap always plays.
     */
    private long firstClickTime = 0;
}
