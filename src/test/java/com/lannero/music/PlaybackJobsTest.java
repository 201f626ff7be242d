/*
 * Drives the app's playback features end to end under Robolectric: playing an album, transport
 * controls, audio focus, shuffle and order modes, the playing bar, quality gates for FLAC and
 * 24-bit streams, lyrics and the radio. Each test taps real views and follows the screens they
 * open. Service starts are handed to MusicService through serveUntil, and the waits poll both a
 * condition and the service's worker threads. The media player is faked with a fixed length of
 * 240000 ms, and the backend seeds decide login, VIP and purchases. Tests confirm streams by
 * matching the player's data source against track ids.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.NetworkWarningActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.OpenVipPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.ui.popwindow.PlayListPopupWindow;
import com.lannero.music.util.DFMd5FileNameGenerator;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.common.StorageUtils;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import backend.Seeds;

import static com.lannero.music.AppDriver.follow;
import static com.lannero.music.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback jobs: play a list, transport, quality gates, lyrics, FM. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Null until the first started-service intent arrives. serveUntil rebuilds it when the
     * previous instance stopped itself, so later starts reach a live service.
     */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() {
        // The backend is readied before anything else so the app's first requests find it.
        AppDriver.backend();
        // Wi-Fi by default, so playback raises no mobile-data prompt; the mobile tests switch
        // network before launching.
        network(ConnectivityManager.TYPE_WIFI);
        // Every data source reports 240000 ms, which the player shows as "04:00" and
        // idleFor(240000) plays through. The second argument is the fake's preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 50));
    }

    @After
    public void endTest() {
        AppDriver.endTest();
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type,
     * which is what the mobile-data prompts depend on.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper and hands each service start the app made to MusicService, as the system would. */
    void serveUntil(String what, BooleanSupplier condition) {
        // Each poll first drains every pending started-service intent, so commands issued by taps
        // or notification buttons reach the service before the condition is checked.
        idleUntil(what, () -> {
            Application app = RuntimeEnvironment.getApplication();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                // A new controller is built when none exists or the last one called stopSelf,
                // because that instance no longer serves commands.
                if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                    service = Robolectric.buildService(MusicService.class, next).create();
                }
                // Every intent runs as its own onStartCommand with flags 0 and start id 1.
                service.withIntent(next).startCommand(0, 1);
            }
            // Both the condition and an idle service are required. A condition that turns true
            // while a command thread is still working would let the test act on a half-finished
            // state.
            if (!condition.getAsBoolean() || !serviceIdle()) {
                return false;
            }
            // Deliver what the commands broadcast (an ordered broadcast is handed on receiver by receiver).
            shadowOf(Looper.getMainLooper()).idle();
            // The poll succeeds only after that extra looper pass, so receivers of the commands'
            // broadcasts have already run when the caller continues.
            return true;
        });
    }

    /** No service command is still running (they run on threads of their own, see RunManager). */
    boolean serviceIdle() {
        // Before any service start there is nothing to wait for.
        if (service == null) {
            return true;
        }
        // Reads the service's runManager and its tasks map by reflection. Each value is the thread
        // running one command.
        Map<String, Thread> tasks = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "runManager"), "tasks");
        // Walks the map while holding the run manager's monitor, so the walk is serialized with
        // any code that locks that object. Idle means no task thread is still alive.
        synchronized (ReflectionHelpers.getField(service.get(), "runManager")) {
            return tasks.values().stream().noneMatch(Thread::isAlive);
        }
    }

    /** Waits until the player plays the named track's own stream. */
    void playing(String name) {
        // All three checks must hold. For a track with id 10101 the pattern accepts
        // ".../media/file/10101-1-..." and ".../10101.flac". It rules out a stale stream of the
        // previous track while the name already shows the new one.
        serveUntil("playing " + name, () -> {
            OnlinePlayer player = OnlinePlayer.getInstance();
            return player.isPlaying() && name.equals(player.getPlayingMusic().getName())
                    && source().matches(".*/" + player.getPlayingMusic().getId() + "[-.].*");
        });
    }

    static String source() {
        // The data source the fake media player was last given, that is, the URL being streamed.
        return OnlinePlayer.getInstance().getMediaPlayer().getDataSource();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the first banner page of the discover list (album 101) and follows the album screen. */
    static AlbumDetailActivity openBannerAlbum(Main2Activity home) {
        // The one-element array carries the pager out of the lambda, which can only capture
        // effectively final locals.
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        ViewGroup[] pager = new ViewGroup[1];
        idleUntil("discover banner", () -> {
            // The banner sits in the first list child and may not be laid out yet, so a missing
            // child or view keeps the poll going.
            View banner = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.banner) : null;
            // The banner's first child is taken as the page container. Its first child is the
            // first banner page.
            pager[0] = banner == null ? null : (ViewGroup) ((ViewGroup) banner).getChildAt(0);
            return pager[0] != null && pager[0].getChildCount() > 0;
        });
        pager[0].getChildAt(0).performClick();
        AlbumDetailActivity album = follow(home, AlbumDetailActivity.class);
        // The album screen counts as ready once its play-album button is shown.
        idleUntil("album header", () -> AppDriver.shown(album.findViewById(R.id.play_album)));
        return album;
    }

    /** Album 101 from the discover banner, "play album", the player screen it opens, playing. */
    PlayerActivity playAlbum(Main2Activity home) {
        AlbumDetailActivity album = openBannerAlbum(home);
        album.findViewById(R.id.play_album).performClick();
        PlayerActivity player = follow(album, PlayerActivity.class);
        // Waits for the stream as well as the title, because the player screen can show the title
        // before the service has switched sources.
        playing("夜色温柔");
        // The screen title is waited on separately: the service playing does not mean the activity
        // has bound the name yet.
        idleUntil("title shown", () -> "夜色温柔".equals(text(player, R.id.tv_music_name)));
        return player;
    }

    // ---------------------------------------------------------------- play a list of tracks

    @Test
    public void albumPlaysWithNotificationRecentRecordAndLyricFile() throws Exception {
        PlayerActivity player = playAlbum(AppDriver.launchHome());
        assertEquals("林远", text(player, R.id.tv_artist_name));
        // Confirms the default quality is the MP3 file path, which the FLAC tests later switch
        // away from and back to.
        assertTrue(source(), source().contains("/media/file/10101-1-"));
        Application app = RuntimeEnvironment.getApplication();
        // Inflates the service's last foreground notification layout into a throwaway FrameLayout,
        // so its views can be read and its buttons clicked like ordinary views.
        View notification = shadowOf(service.get()).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("夜色温柔", ((TextView) notification.findViewById(R.id.tv_music_name)).getText().toString());
        notification.findViewById(R.id.iv_play_pause).performClick();
        // The notification button's intent is picked up by serveUntil and run on the service,
        // which pauses the player.
        serveUntil("paused from the notification", () -> OnlinePlayer.getInstance().isPaused());
        // Index 0 is taken as the most recent play, which must be this album's first track.
        assertEquals("夜色温柔", DBManager.getInstance().getAllRecentPlayMusic().get(0).getName());
        // Reads the cached lyric file as UTF-8 and checks that a known lyric line is in it.
        assertTrue(new String(Files.readAllBytes(lyricFile().toPath()), "UTF-8").contains("路过你窗前的灯"));
    }

    @Test
    public void onMobileDataTheServiceAsksBeforeStreaming() {
        // Mobile data must be set before launch, so both the album screen and the service see it.
        network(ConnectivityManager.TYPE_MOBILE);
        AlbumDetailActivity album = openBannerAlbum(AppDriver.launchHome());
        // The tap shows a confirmation dialog rather than starting playback. The positive button
        // of the latest dialog accepts it.
        album.findViewById(R.id.play_album).performClick();
        // The album screen asks first; its answer lets the service stream.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlayerActivity player = follow(album, PlayerActivity.class);
        playing("夜色温柔");
        // With the setting off again, the service itself holds the next track and asks.
        SettingFragment.setAllowMobilePlay(player, false);
        player.findViewById(R.id.iv_next).performClick();
        // Waits until the service has started the warning screen; follow then opens it.
        serveUntil("warning", () -> shadowOf(player).peekNextStartedActivity() != null);
        NetworkWarningActivity warning = follow(player, NetworkWarningActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the warning's dialog resumes with the next album track, and the warning
        // screen finishes itself.
        playing("路灯下");
        assertTrue(warning.isFinishing());
    }

    @Test
    public void unreachableServerStopsWithNetworkError() {
        AlbumDetailActivity album = openBannerAlbum(AppDriver.launchHome());
        // The server URL changes only after the album screen has loaded. Port 1 on loopback
        // refuses connections, so only the stream fetch fails.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        album.findViewById(R.id.play_album).performClick();
        follow(album, PlayerActivity.class);
        // Waits for the service's toast, then expects the player stopped rather than paused or
        // stuck preparing.
        serveUntil("network error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(OnlinePlayer.getInstance().isStopped());
    }

    // ---------------------------------------------------------------- transport

    @Test
    public void playerControlsSkipPauseSeekAndChangeMode() {
        PlayerActivity player = playAlbum(AppDriver.launchHome());
        // Next and previous move through the album order: track 1 to track 2 and back.
        player.findViewById(R.id.iv_next).performClick();
        playing("路灯下");
        player.findViewById(R.id.iv_previous).performClick();
        playing("夜色温柔");
        // The same play button toggles: the first tap pauses, the second resumes the same track.
        player.findViewById(R.id.iv_play).performClick();
        serveUntil("paused", () -> OnlinePlayer.getInstance().isPaused());
        player.findViewById(R.id.iv_play).performClick();
        playing("夜色温柔");
        // Drag the progress ring to three o'clock: a quarter of the track.
        View ring = player.findViewById(R.id.circularseekbar);
        // Waiting for "04:00" ensures the ring knows the 240000 ms length before it is dragged.
        idleUntil("duration shown", () -> "04:00".equals(text(player, R.id.tv_duration)));
        // The touch point is the ring's centre plus its radius (half the shorter side), the three
        // o'clock point. It maps to a quarter of 240000 ms, 60000 ms.
        float x = ring.getWidth() / 2f + Math.min(ring.getWidth(), ring.getHeight()) / 2f, y = ring.getHeight() / 2f;
        touch(ring, MotionEvent.ACTION_DOWN, x, y);
        touch(ring, MotionEvent.ACTION_UP, x, y);
        // Lets the seek settle before the position is read. A tolerance of 100 ms absorbs playback
        // time after the seek.
        AppDriver.idleFor(10);
        assertEquals(60000, OnlinePlayer.getInstance().getCurrentPositionMS(), 100);
        player.findViewById(R.id.iv_play_mode).performClick();
        // The mode is checked through the stored "playMode" value. One tap from the default must
        // give list repeat.
        serveUntil("list repeat stored", () -> DataManager.getInstance().getInt("playMode", 1) == PlayListManager.MODE_LIST_RECYCLE);
    }

    @Test
    public void playbackPausedByAShortFocusLossResumesWhenTheFocusReturns() {
        playAlbum(AppDriver.launchHome());
        // The listener comes from the last audio-focus request, so this is the callback the app
        // registered when playback began.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss pauses rather than stops, and the later gain must restart the same
        // track.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        serveUntil("paused", () -> OnlinePlayer.getInstance().isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        playing("夜色温柔");
    }

    @Test
    public void shuffleOrderStaysWhenTheSameListIsPlayedAgain() {
        PlayerActivity player = playAlbum(AppDriver.launchHome());
        // From the default, the first tap selects list repeat and the second selects random. Each
        // stored value is awaited before the next tap.
        for (int mode : new int[]{PlayListManager.MODE_LIST_RECYCLE, PlayListManager.MODE_RANDOM_PLAY}) {
            player.findViewById(R.id.iv_play_mode).performClick();
            serveUntil("mode " + mode, () -> DataManager.getInstance().getInt("playMode", 1) == mode);
        }
        // A copy is taken, because the manager's list may be the live object that a reshuffle
        // would change.
        List<AbstractMusic> order = new ArrayList<>(PlayListManager.getInstance().getRealMusicList());
        // The track's album page, opened from the player, loads the same tracks anew; playing one keeps the shuffle.
        PlayerJobsTest.more(player, R.id.albume_layout);
        tapTrack(follow(player, AlbumDetailActivity.class), "晚风");
        playing("晚风");
        // List equality relies on AbstractMusic's equals, so a reshuffle would fail here even if
        // the same tracks are present.
        assertEquals("the shuffled list is kept", order, PlayListManager.getInstance().getRealMusicList());
        // Next follows the shuffled order from the track picked.
        int picked = 0;
        // Finds the picked track's place in the shuffled order. It must be there, or get throws
        // once picked passes the end.
        while (!"晚风".equals(order.get(picked).getName())) {
            picked++;
        }
        player.findViewById(R.id.iv_next).performClick();
        // The modulo wraps at the end of the order: with 4 tracks and the pick at index 3, next is
        // index 0.
        playing(order.get((picked + 1) % order.size()).getName());
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now. The event is recycled after dispatch, because
        // obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Opens the player's queue and taps a row. */
    static void queue(PlayerActivity player, int row) {
        // Opens the queue popup. The row click then goes through the shadow list view, so the
        // list's item-click listener runs.
        player.findViewById(R.id.iv_play_list).performClick();
        shadowOf(((PlayListPopupWindow) UserJobsTest.popup()).getListView()).performItemClick(row);
    }

    @Test
    public void orderModeStopsAfterTheLastTrackWhileListRepeatStartsOver() {
        PlayerActivity player = playAlbum(AppDriver.launchHome());
        // Row 3 is the album's last track, given the 4-entry queue checked elsewhere.
        queue(player, 3);
        playing("不眠");
        // Runs the whole 240000 ms track, so the completion handling decides what follows.
        AppDriver.idleFor(240000);
        serveUntil("stopped after the last track", () -> OnlinePlayer.getInstance().isStopped());
        // From the stopped state, play starts the list again at its first track.
        player.findViewById(R.id.iv_play).performClick();
        playing("夜色温柔");
        player.findViewById(R.id.iv_play_mode).performClick();
        // One tap changes the default mode to list repeat. After the last track ends, playback
        // must wrap to the first.
        serveUntil("list repeat", () -> DataManager.getInstance().getInt("playMode", 1) == PlayListManager.MODE_LIST_RECYCLE);
        queue(player, 3);
        playing("不眠");
        AppDriver.idleFor(240000);
        playing("夜色温柔");
    }

    @Test
    public void playingBarTogglesQueuesSwipesAndOpensThePlayer() {
        Main2Activity home = AppDriver.launchHome();
        // Finishing the player returns to home, whose playing bar then shows the current track.
        playAlbum(home).finish();
        ViewPager bar = home.findViewById(R.id.vp_playing_bar);
        View[] page = new View[1];
        // Pages may not be built yet, so the poll repeats until one titled with the track exists.
        idleUntil("bar page", () -> (page[0] = barPage(bar, "夜色温柔")) != null);
        page[0].findViewById(R.id.iv_play).performClick();
        serveUntil("paused", () -> OnlinePlayer.getInstance().isPaused());
        page[0].findViewById(R.id.iv_play_list).performClick();
        PlayListPopupWindow queue = (PlayListPopupWindow) UserJobsTest.popup();
        // The queue holds the album's 4 tracks. Item 2 is "晚风", which the click must play.
        assertEquals(4, queue.getListView().getAdapter().getCount());
        shadowOf(queue.getListView()).performItemClick(2);
        playing("晚风");
        // Turning the bar to page 3 must switch playback to that page's track, not just scroll.
        bar.setCurrentItem(3);
        playing("不眠");
        idleUntil("bar page", () -> (page[0] = barPage(bar, "不眠")) != null);
        page[0].performClick();
        // Tapping the bar page opens the player and marks where it came from with the "jumpFrom"
        // extra.
        assertEquals("jumpFromlogo", follow(home, PlayerActivity.class).getIntent().getStringExtra("jumpFrom"));
    }

    static View barPage(ViewGroup bar, String name) {
        // Only pages currently attached as children are searched, so null can simply mean the page
        // is not built yet.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView title = bar.getChildAt(i).findViewById(R.id.tv_music_name);
            if (title != null && name.equals(title.getText().toString())) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- quality

    @Test
    public void flacNeedsALoginThenVipAndSwitchesTheStream() {
        Main2Activity home = AppDriver.launchHome();
        PlayerActivity player = playAlbum(home);
        // Not signed in, the FLAC button raises the login popup instead of switching.
        player.findViewById(R.id.iv_quality_flac).performClick();
        PopupWindow login = UserJobsTest.popup();
        assertTrue(login instanceof LoginPopupWindow && login.isShowing());
        // The check box must be ticked before phone login proceeds.
        login.getContentView().findViewById(R.id.check_box).performClick();
        login.getContentView().findViewById(R.id.phone_login).performClick();
        MobileSMLoginActivity sms = follow(player, MobileSMLoginActivity.class);
        String phone = UserJobsTest.newPhone();
        ((EditText) sms.findViewById(R.id.edt_mobile_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        // The code is read from the backend's record for this phone once the request has reached
        // it.
        idleUntil("SMS code", () -> AppDriver.backend().lastSmsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.edt_identifying_code)).setText(AppDriver.backend().lastSmsCode(phone));
        sms.findViewById(R.id.btn_login).performClick();
        // The SMS screen finishing marks a completed login.
        idleUntil("logged in", sms::isFinishing);
        player.findViewById(R.id.iv_quality_flac).performClick();
        // Signed in without VIP, the same button now offers VIP instead of switching.
        assertTrue(UserJobsTest.popup() instanceof OpenVipPopupWindow);
        Seeds.vip(AppDriver.backend(), DataManager.getInstance().getAccountno(), 30);
        // The VIP is granted on the backend only. The profile screen is opened and awaited until
        // its renewal view shows, so the app refreshes what it knows before the third FLAC tap.
        ProfileActivity profile = UserJobsTest.openProfile(home);
        idleUntil("VIP known", () -> AppDriver.shown(profile.findViewById(R.id.tv_xufei)));
        player.findViewById(R.id.iv_quality_flac).performClick();
        // With VIP the stream moves to the FLAC path for the same track id 10101. The MP3 button
        // then returns to the "/media/file/10101-1-" path.
        serveUntil("16-bit stream", () -> OnlinePlayer.getInstance().isPlaying() && source().contains("/media/flac/10101.flac"));
        player.findViewById(R.id.iv_quality_mp3).performClick();
        serveUntil("MP3 stream", () -> OnlinePlayer.getInstance().isPlaying() && source().contains("/media/file/10101-1-"));
    }

    /** Plays a track of the discover page's hot-songs row and opens the player from the playing bar. */
    PlayerActivity playHotTrack(Main2Activity home, int index, String name) {
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        // More than 6 items ensures the hot-songs row at adapter position 6 exists.
        idleUntil("hot songs row", () -> list.getAdapter().getItemCount() > 6);
        // Clicks the index-th item of the horizontal list nested in row 6. That plays the track
        // without leaving home.
        UserJobsTest.row(UserJobsTest.row(list, 6).findViewById(R.id.rv_album), index).performClick();
        playing(name);
        ViewPager bar = home.findViewById(R.id.vp_playing_bar);
        View[] page = new View[1];
        idleUntil("bar page", () -> (page[0] = barPage(bar, name)) != null);
        // The playing-bar page opens the player for the track just started.
        page[0].performClick();
        return follow(home, PlayerActivity.class);
    }

    @Test
    public void paid24BitNeedsTheAlbumBoughtBeforeItsFlacPlays() {
        Main2Activity home = AppDriver.launchHome();
        UserJobsTest.signIn(home, UserJobsTest.newPhone()).finish();
        // Hot track 3 is "高山" of album 102, which the test owner has not bought at this point.
        PlayerActivity player = playHotTrack(home, 3, "高山");
        player.findViewById(R.id.iv_quality_flac).performClick();
        idleUntil("pay sheet", () -> UserJobsTest.popup() instanceof PayConfirmPopupWindow);
        // Without the album the FLAC tap opens the pay sheet, toasts the not-bought message and
        // leaves the MP3 stream in place.
        assertEquals("你尚未购买此专辑", ShadowToast.getTextOfLatestToast());
        assertTrue(source().contains("/media/file/10201-1-"));
        // After the purchase of album 102 on the backend, the same tap shows a 24-bit hint dialog.
        // Its positive button switches to the 10201 FLAC stream.
        Seeds.purchase(AppDriver.backend(), DataManager.getInstance().getAccountno(), 102);
        player.findViewById(R.id.iv_quality_flac).performClick();
        idleUntil("24-bit hint", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        serveUntil("24-bit stream", () -> OnlinePlayer.getInstance().isPlaying() && source().contains("/10201.flac"));
    }

    @Test
    public void unpublishedTrackStreamsOnlyItsBoughtFlacAndRefusesMp3() {
        Main2Activity home = AppDriver.launchHome();
        UserJobsTest.signIn(home, UserJobsTest.newPhone()).finish();
        // Album 104 is bought before the app loads it, so the first play of its track can already
        // use the FLAC.
        Seeds.purchase(AppDriver.backend(), DataManager.getInstance().getAccountno(), 104);
        RecyclerView discover = StartJobTest.discoverList(StartJobTest.discover(home));
        idleUntil("album rows", () -> discover.getAdapter().getItemCount() > 2);
        // Item 1 of the horizontal list in discover row 2 opens the album holding "Smoke Ring".
        UserJobsTest.row(UserJobsTest.row(discover, 2).findViewById(R.id.rv_album), 1).performClick();
        AlbumDetailActivity album = follow(home, AlbumDetailActivity.class);
        tapTrack(album, "Smoke Ring");
        // The track streams as FLAC from the start, because no MP3 exists for it.
        serveUntil("24-bit stream", () -> OnlinePlayer.getInstance().isPlaying() && source().contains("/10402.flac"));
        View[] page = new View[1];
        // The album screen has its own playing bar, used here to reach the player.
        idleUntil("bar page", () -> (page[0] = barPage(album.findViewById(R.id.vp_playing_bar), "Smoke Ring")) != null);
        page[0].performClick();
        PlayerActivity player = follow(album, PlayerActivity.class);
        player.findViewById(R.id.iv_quality_mp3).performClick();
        // The MP3 button refuses with a toast while the FLAC keeps playing.
        assertEquals("该歌曲MP3没有版权，不能切换", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the album screen's row of the named track. */
    static void tapTrack(AlbumDetailActivity album, String name) {
        RecyclerView tracks = ((PullZoomRecyclerView) album.findViewById(android.R.id.list)).getRecyclerView();
        // Waits for more than 4 items, so all album tracks are loaded before the search.
        idleUntil("tracks", () -> tracks.getAdapter().getItemCount() > 4);
        for (int i = 0; i < tracks.getAdapter().getItemCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // Collects views in the row that show the name. The first row with any match is
            // clicked; if none matches, nothing is clicked.
            UserJobsTest.row(tracks, i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                tracks.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
    }

    // ---------------------------------------------------------------- lyrics

    @Test
    public void lyricsPageShowsPlainMissingOrTimedLyricsAndTakesFeedback() {
        PlayerActivity player = playAlbum(AppDriver.launchHome());
        View pager = player.findViewById(R.id.fragment_container);
        // Blocks until the first track's lyric file is cached, so the lyrics page opens straight
        // into the timed view.
        lyricFile();
        // Starting at the right edge and ending at 30% of the width swipes left, onto the lyrics
        // page.
        swipe(pager, 1f, 0.3f);
        idleUntil("timed lyrics", () -> AppDriver.shown(player.findViewById(R.id.lrcView)));
        // The open page follows the switch to the next track, and shows its lyric once that has arrived.
        CountDownLatch slowNetwork = new CountDownLatch(1);
        ((ExecutorService) ReflectionHelpers.getField(service.get(), "downloadThread")).submit(() -> {
            slowNetwork.await();
            return true;
        });
        player.findViewById(R.id.iv_next).performClick();
        playing("路灯下");
        TextView tip = player.findViewById(R.id.ID_LrcTips);
        idleUntil("no lyrics yet", () -> AppDriver.shown(tip));
        // Releasing the latch lets the queued fetch run. The plain lyrics then arrive as 4 static
        // lines.
        slowNetwork.countDown();
        idleUntil("plain lyrics", () -> AppDriver.shown(player.findViewById(R.id.lv_static_lrc))
                && ((ListView) player.findViewById(R.id.lv_static_lrc)).getAdapter().getCount() == 4);
        // Then to a track without lyrics, whose tip asks for them.
        player.findViewById(R.id.iv_next).performClick();
        playing("晚风");
        idleUntil("no-lyrics tip", () -> AppDriver.shown(tip));
        // The new track has no lyrics, so the previous track's static list must be hidden.
        assertTrue("the last track's lyrics are gone", !AppDriver.shown(player.findViewById(R.id.lv_static_lrc)));
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        idleUntil("feedback answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("感谢反馈"));
        ShadowDialog.getLatestDialog().dismiss();
        // From 10% to 90% of the width swipes right, back to the player page.
        swipe(pager, 0.1f, 0.9f);
        idleUntil("player page back", () -> AppDriver.shown(player.findViewById(R.id.rl_play_view_set)));
    }

    /** A horizontal swipe across the view, between fractions of its width, near its top. */
    static void swipe(View view, float from, float to) {
        // The y is 10% down the view, so the gesture lands near its top.
        float y = view.getHeight() * 0.1f;
        // The start x is capped at width - 2, so a fraction of 1 still lands inside the view. With
        // width 480 it starts at 478.
        touch(view, MotionEvent.ACTION_DOWN, Math.min(view.getWidth() * from, view.getWidth() - 2), y);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * to, y);
    }

    /** Waits for the service to fetch the playing track's lyric file. */
    static File lyricFile() {
        // The cache file name is derived from the current track's lyric URL by the same generator
        // the app uses, so the test finds the file the service writes.
        File lyric = StorageUtils.getLyricCacheFile(new DFMd5FileNameGenerator()
                .generate(PlayListManager.getInstance().getCurrentMusicDetail().getLyrics()));
        // A missing file has length 0, so this waits both for the file to appear and for content
        // to be written.
        idleUntil("lyric file", () -> lyric.length() > 0);
        return lyric;
    }

    // ---------------------------------------------------------------- FM

    @Test
    public void radioOnMobileDataAsksThenPlaysColumnAlbumsAndChangesAlbum() {
        // On mobile data the radio must ask before playing.
        network(ConnectivityManager.TYPE_MOBILE);
        Main2Activity home = AppDriver.launchHome();
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        idleUntil("discover header", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.view_radio_station) != null);
        // The radio entry lives in the discover list's first child, awaited above.
        list.getChildAt(0).findViewById(R.id.view_radio_station).performClick();
        PlayerActivity player = follow(home, PlayerActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The albums the radio may play from. Any track played must belong to one of them.
        List<Long> column = Arrays.asList(101L, 103L, 105L, 108L);
        serveUntil("radio playing", () -> OnlinePlayer.getInstance().isPlaying() && source().contains("/media/file/"));
        // Captures the first album, so the change below can be told apart.
        long album = OnlinePlayer.getInstance().getPlayingMusic().getAlbumid();
        assertTrue(column.contains(album));
        assertTrue("the player stays open", !player.isFinishing());
        // In radio mode this button changes the album. The wait requires a playing track from a
        // different album on an MP3 path.
        player.findViewById(R.id.iv_play_mode).performClick();
        serveUntil("next album", () -> OnlinePlayer.getInstance().isPlaying()
                && OnlinePlayer.getInstance().getPlayingMusic().getAlbumid() != album && source().contains("/media/file/"));
        assertTrue(column.contains(OnlinePlayer.getInstance().getPlayingMusic().getAlbumid()));
    }
}
