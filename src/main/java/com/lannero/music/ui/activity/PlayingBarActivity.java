/*
 * Shows a swipeable playing bar with one page per song in the play list manager's real list, and
 * keeps it in step with the shared OnlinePlayer. Swiping to a page asks the player to skip to that
 * song. Player status changes arrive through the Observer callback and go to the fragment at the
 * real list position; while playing, that fragment also gets a one-second progress loop driven by
 * the weak handler. Two broadcasts only mark the adapter as stale, and the adapter's getCount does
 * the refresh later. A popup list lets the user pick a song, with rapid repeat picks held back.
 * onCreate uses the view fields right after super.onCreate, so they must already be set by then.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.core.MyPlayStatus;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.PlayingBarFragment;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.adapter.PopupMenuListAdapter;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.PlayListPopupWindow;
import com.lannero.music.util.common.WeakHandler;
import com.lannero.music.widget.ScrollControlableViewPager;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class PlayingBarActivity extends BaseActivity implements Observer, PlayingBarFragment.OnPlayingFragmentResumeListener {
    private static final String TAG = PlayingBarActivity.class.getSimpleName();
    /**
     * Milliseconds a new popup pick is held back after the last accepted one, but only while the
     * player is neither playing nor paused.
     */
    private static final int INTERVAL_TIME = 3500;
    private OnlinePlayer player;
    /**
     * Fragment last resolved by updatePlayingButtonStatus; the progress handler and
     * updateIsCanScroll both act on it.
     */
    private PlayingBarFragment currentFragment;
    /**
     * Time in milliseconds of the last accepted popup pick; zero means no pick has been accepted
     * yet.
     */
    private long firstClickTime = 0;
    protected PlayingBarFragmentAdapter playingBarAdapter;
    private PlayListManager playListManager;
    // PlayingBar
    private FrameLayout fl_playing_bar;
    protected ScrollControlableViewPager vp_playing_bar;
    private View rl_playing_bar_song;
    protected ViewGroup background_layout;
    private BlurView mBlurViewBar;
    /**
     * Set by the broadcast receiver and cleared by the adapter's getCount, which then refreshes
     * the pager.
     */
    private boolean isNeedToNotify;
    /**
     * Maps page position to the fragment for each page the adapter has created and not yet
     * destroyed, so a status change can reach a live fragment.
     */
    private Map<Integer, PlayingBarFragment> mPageReferenceMap = new ArrayMap<>();

    private PlayListPopupWindow menuWindow;

    @Override
    public void processExtraData() {

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void findViews() {
        fl_playing_bar = (FrameLayout) findViewById(R.id.fl_playing_bar);
        vp_playing_bar = (ScrollControlableViewPager) findViewById(R.id.vp_playing_bar);
        rl_playing_bar_song = findViewById(R.id.rl_playing_bar_song);
        background_layout = (ViewGroup) findViewById(R.id.background_layout);
        mBlurViewBar = (BlurView) findViewById(R.id.blur_view_bar);
    }

    /**
     * Replaces the listener set in onCreate, whose onClick in this class does nothing.
     */
    protected void setOnBarClickListener(View.OnClickListener clickListener) {
        vp_playing_bar.setOnClickListener(clickListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get play list manager
        playListManager = PlayListManager.getInstance();
        playingBarAdapter = new PlayingBarFragmentAdapter(getSupportFragmentManager());
        vp_playing_bar.setAdapter(playingBarAdapter);
        vp_playing_bar.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lannero.music.core.OnlinePlayer.updatePlaylist");
        intentFilter.addAction("com.lannero.music.core.MusicService.switchSong");
        registerReceiver(receiver, intentFilter);

        vp_playing_bar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "onPageSelected: " + position);
                // A skip happens only when the page differs from the real list position. Pages set
                // from code to the current song, as in onResume or the switchSong broadcast,
                // therefore cause no skip. Example: the real position is 3 and the user swipes to
                // 4, so page 4 is mapped and the player skips.
                if (playListManager.getRealMusicList() != null && playListManager.getRealListPosition() != position) {
                    // Pages index the real list, but the player takes a music list position, so
                    // the page index is converted first.
                    int realPosition = PlayListManager.getInstance().getMusicListPositionByRealMusiListPosition(position);
                    OnlinePlayer.getInstance().skipSongService(realPosition);
                }
                updatePlayingButtonStatus(OnlinePlayer.getInstance().playStatus.getPlayStatus());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        player = OnlinePlayer.getInstance();
        // Paired with deletePlayStatusObserver in onDestroy.
        player.addPlayStatusObserver(this);
        initPlayPopupWindow();

        // This overlay is shown only when the list is empty (see onResume), and it catches taps to
        // show a toast instead.
        rl_playing_bar_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.getInstance().showToastNotRepeat(getResources().getString(R.string.toast_no_playing_music));
            }
        });

        mBlurViewBar.setupWith(background_layout)
                .setFrameClearDrawable(getWindow().getDecorView().getBackground())
                .setBlurAlgorithm(new SupportRenderScriptBlur(this))
                .setBlurRadius(20f)
                .setHasFixedTransformationMatrix(true);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.lannero.music.core.OnlinePlayer.updatePlaylist":
                    Log.e(TAG, "onReceive: FILTER_ACTION_UPDATE_PLAYLIST");
                    // Only raises the flag; the pager refresh happens on the adapter's next
                    // getCount call.
                    isNeedToNotify = true;
                    rl_playing_bar_song.setVisibility(View.GONE);
                    break;
                case "com.lannero.music.core.MusicService.switchSong":
                    isNeedToNotify = true;
                    // Moves the pager to the new song first, then refreshes the popup list.
                    vp_playing_bar.setCurrentItem(playListManager.getRealListPosition());
                    notifyPlayList();
                    rl_playing_bar_song.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // With an empty list there are no pages, so the no-music overlay is shown instead.
        if (isPlayListLegal()) {
            playingBarAdapter.notifyDataSetChanged();
            vp_playing_bar.setCurrentItem(playListManager.getRealListPosition());
            updatePlayingButtonStatus(OnlinePlayer.getInstance().playStatus.getPlayStatus());
            // Lets a running progress loop keep scheduling itself; onPause clears the flag, so the
            // loop stops after its next tick.
            continueUpdate = true;
            rl_playing_bar_song.setVisibility(View.GONE);
        } else {
            rl_playing_bar_song.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        continueUpdate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        player.deletePlayStatusObserver(this);
    }

    /**
     * True only for a non-null, non-empty real list; the adapter's item creation and count depend
     * on it.
     */
    public boolean isPlayListLegal() {
        return playListManager.getRealMusicList() != null && playListManager.getRealMusicList().size() > 0;
    }

    @Override
    public void onPlayingFragmentResume() {
        updatePlayingButtonStatus(OnlinePlayer.getInstance().playStatus.getPlayStatus());
    }

    /**
     * Moves the work to the UI thread before touching views. A non-null payload is treated as a
     * PlayStatus, and null payloads are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    updatePlayingButtonStatus((MyPlayStatus.PlayStatus) data);
                }
            }
        });
    }

    private void updatePlayingButtonStatus(MyPlayStatus.PlayStatus status) {
        // Returns null while the current page is not created yet; in that case getItem pushes the
        // status itself when it builds that page.
        currentFragment = playingBarAdapter.getFragment(PlayListManager.getInstance().getRealListPosition());
        if (currentFragment == null) {
            Log.e(TAG, "updatePlayingButtonStatus: currentFragment == null");
            return;
        }
        Log.e(TAG, "update: status :" + status);
        switch (status) {
            case PLAYING:
                currentFragment.play();
                continueUpdate = true;
                // handleMessage removes queued message 0 before it reschedules, so repeated
                // PLAYING updates merge into a single loop.
                handler.sendEmptyMessageDelayed(0, 1000);
                updateIsCanScroll(true);
                break;
            case TRANSITIONING:
                currentFragment.transitioning();
                continueUpdate = false;
                // Swiping is turned off while a song is loading, so no second skip can start
                // during the transition.
                updateIsCanScroll(false);
                break;
            case PAUSED_PLAYBACK:
                currentFragment.pause();
                updateIsCanScroll(true);
                break;
            case STOP:
                continueUpdate = false;
                currentFragment.stop();
                updateIsCanScroll(true);
                break;
        }
    }

    private void initPlayPopupWindow() {
        menuWindow = new PlayListPopupWindow(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The very first pick is always accepted.
                if (firstClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    playByPosition(position);
                } else {
                    long currTime = System.currentTimeMillis();
                    // A later pick is accepted if the player is paused or playing, or if more than
                    // 3500 ms have passed. Example: while transitioning, a pick 1000 ms after the
                    // last one is ignored, but one 4000 ms after is accepted.
                    if ((OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isPlaying()) || currTime - firstClickTime > INTERVAL_TIME) {
                        firstClickTime = System.currentTimeMillis();
                        playByPosition(position);
                    } else {
                        Log.e(TAG, "onClick Clicked too quickly: ignored");
                    }
                }
            }
        });
        // The popup list starts empty; notifyPlayList refreshes its adapter when the song changes.
        menuWindow.getListView().setAdapter(new PopupMenuListAdapter(this, new ArrayList<>()));
    }

    public void playByPosition(int position) {
        // Picking the song already at the playing position toggles play and pause instead of
        // skipping.
        if (position == OnlinePlayer.getInstance().getPlayingListMusicCurPos()) {
            OnlinePlayer.getInstance().togglePlayService();
        } else {
            OnlinePlayer.getInstance().skipSongService(position);
        }
    }

    public void notifyPlayList() {
        if (menuWindow != null && menuWindow.getAdapter() != null) {
            menuWindow.getAdapter().notifyDataSetChanged();
        }
    }

    public void showPlayingList(View anchor) {
        menuWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private boolean continueUpdate;

    /**
     * On each tick, pushes the position and duration to the current fragment if the player is
     * paused or playing. It then schedules the next tick in 1000 ms while continueUpdate holds.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handler.removeMessages(0);
            if (currentFragment != null && (OnlinePlayer.getInstance().isPaused() || OnlinePlayer.getInstance().isPlaying())) {
                currentFragment.setProgress(OnlinePlayer.getInstance().getCurrentPositionMS(), OnlinePlayer.getInstance().getDurationMS());
            }
            if (continueUpdate) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    /**
     * Expects currentFragment to be non-null; it is only called after the null check in
     * updatePlayingButtonStatus.
     */
    private void updateIsCanScroll(boolean isCan) {
        vp_playing_bar.setIsCanScroll(isCan);
        currentFragment.setIsCanScroll(isCan);
    }


    class PlayingBarFragmentAdapter extends FragmentStatePagerAdapter {
        private int count; // the count last told to the pager

        public PlayingBarFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (isPlayListLegal()) {
                AbstractMusic music = playListManager.getRealMusicList().get(position);
                PlayingBarFragment fragment = PlayingBarFragment.newInstance(music.getName(), music.getArtist(), music.getAlbumImage(), music.getId());
                // Stored before the status push below, because updatePlayingButtonStatus finds the
                // fragment through this map.
                mPageReferenceMap.put(position, fragment);
                Log.e(TAG, "getItem: position" + position + "music name" + music.getName());
                // The page for the current song gets the player status as soon as it is created.
                if (PlayListManager.getInstance().getRealListPosition() == position) {
                    updatePlayingButtonStatus(OnlinePlayer.getInstance().playStatus.getPlayStatus());
                }
                return fragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            int size = isPlayListLegal() ? playListManager.getRealMusicList().size() : 0;
            // The flag is cleared before notifyDataSetChanged because that call queries getCount
            // again. Clearing it afterwards would recurse without end. A new size notifies too, as
            // the list changes before its update broadcast arrives.
            if (isNeedToNotify || size != count) {
                Log.e(TAG, "getCount: isNeedToNotify == true");
                isNeedToNotify = false;
                count = size;
                notifyDataSetChanged();
            }
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a new
            // song at an old position gets a fresh fragment.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Log.e(TAG, "destroyItem: " + position);
            // Removed so that getFragment returns null for a destroyed page and no update goes to
            // it.
            mPageReferenceMap.remove(position);
        }

        public PlayingBarFragment getFragment(int position) {
            Log.e(TAG, "getFragment: " + position);
            return mPageReferenceMap.get(position);
        }

    }

}
