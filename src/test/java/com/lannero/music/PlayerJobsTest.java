/*
 * Drives the app's player features under Robolectric: the player's more menu, sleep timer,
 * recently played list, output device screen, DLNA casting, music videos and decoder choice. Tests
 * begin with home(), which reports a connected WiFi network and gives every shadow media source
 * 180 seconds, then start tracks by clicking hot-song items on the discover page. All waiting goes
 * through until(), which also plays the system's part for MusicService: it builds the service from
 * the first start intent the app sends, keeps it in the music field and runs each start command in
 * turn. endTest releases that service and any chosen renderer.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.MyPlayStatus;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.helper.DBManager;
import com.lannero.music.ui.activity.AddToPlayListActivity;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.ArtistAlbumListActivity;
import com.lannero.music.ui.activity.CountdownActivity;
import com.lannero.music.ui.activity.DecoderSettingActivity;
import com.lannero.music.ui.activity.DeviceActivity;
import com.lannero.music.ui.activity.MVActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.RecentPlayMusicActivity;
import com.lannero.music.ui.activity.SettingActivity;
import com.lannero.music.ui.activity.ToolbarCaptureActivity;

import org.fourthline.cling.StandInRenderer;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

import static com.lannero.music.AppDriver.follow;
import static com.lannero.music.AppDriver.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Player jobs: more menu, sleep timer, recent plays, output devices, DLNA, MV, decoder. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Built lazily by until() from the first MusicService start intent and reused for every later
     * one, so all start commands of a test reach one service instance; it stays null in a test
     * that never started the service.
     */
    private ServiceController<MusicService> music;
    /**
     * Play state and the playing track are read from this app-wide OnlinePlayer instance, not from
     * the service controller.
     */
    private static OnlinePlayer player() {
        return OnlinePlayer.getInstance();
    }

    /** Each test ends its music service and stops a renderer it chose, then its app work ends. */
    @After
    public void endTest() {
        // Only a test whose until() saw a MusicService start has a controller to destroy.
        if (music != null) {
            music.destroy();
        }
        // The DMC control is stopped and its transport and rendering event subscriptions removed
        // only when a renderer was chosen and a UPnP service is set, so tests that never cast skip
        // this.
        if (AppContext.dmrDeviceItem != null && AppContext.upnpService != null) {
            DMCControl.getInstance().stop(false);
            DMCControl.getInstance().removeAVTransportEvent();
            DMCControl.getInstance().removeRenderingEvent();
        }
        // Runs last, after the service and the renderer session are released.
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- player "more" menu

    @Test
    public void moreMenuOpensTheTracksAlbumArtistAndSleepTimer() {
        // Plays hot track 0 first, so every menu item below acts on that track.
        PlayerActivity screen = openPlayer(home());
        // The album item is expected to start the album screen with the albumId extra 101.
        more(screen, R.id.albume_layout);
        assertEquals(101L, follow(screen, AlbumDetailActivity.class).getIntent().getLongExtra("albumId", 0));
        more(screen, R.id.artist_layout);
        follow(screen, ArtistAlbumListActivity.class);
        more(screen, R.id.countdown_layout);
        follow(screen, CountdownActivity.class);
        // Opening the sleep timer leaves the menu popup closed.
        assertFalse(UserJobsTest.popup().isShowing());
    }

    @Test
    public void moreMenuAddToPlaylistAsksAGuestToLogInFirst() {
        // The test starts without a signed-in user, so adding to a playlist is gated.
        PlayerActivity screen = openPlayer(home());
        more(screen, R.id.add_layout);
        // For a guest the add item opens the login popup instead of a screen.
        assertTrue(UserJobsTest.popup().isShowing());
        // The agreement box is ticked before phone login is chosen.
        UserJobsTest.popup().getContentView().findViewById(R.id.check_box).performClick();
        UserJobsTest.popup().getContentView().findViewById(R.id.phone_login).performClick();
        // open() keeps the login screen's controller, which smsLogin destroys once the login
        // screen finishes.
        UserJobsTest.smsLogin(UserJobsTest.open(screen, MobileSMLoginActivity.class), UserJobsTest.newPhone());
        // After login the same item opens the playlist picker, whose serialized music extra is the
        // playing track, id 10101.
        more(screen, R.id.add_layout);
        assertEquals(10101L, (long) ((com.lannero.music.bean.online.RMusic) follow(screen, AddToPlayListActivity.class)
                .getIntent().getSerializableExtra("music")).getId());
    }

    // ---------------------------------------------------------------- sleep timer

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() {
        // Opens the timer from the player while hot track 0 plays.
        CountdownActivity timer = openSleepTimer();
        // A 6-degree drag on the dial; the 00:59 expected on the first tick shows it set one
        // minute, i.e. 360 degrees per hour.
        dragDial(timer, 6);
        TextView left = timer.findViewById(R.id.tv_left_time);
        // The label counts down while the music still plays.
        until("ticks", () -> "00:59".equals(left.getText().toString()));
        assertTrue(player().isPlaying());
        // Each check moves the clock 1000 ms, so about 60 checks pass before the player reports
        // stopped.
        until("timer ran out", () -> { idleFor(1000); return player().isStopped(); });
        // The label ends at zero when the timer stops playback.
        assertEquals("00:00", left.getText().toString());
    }

    @Test
    public void cancelledOrUntouchedTimerLeavesMusicPlaying() {
        // Checks that neither a tap on the dial nor a cancelled countdown stops the music.
        CountdownActivity timer = openSleepTimer();
        View dial = timer.findViewById(R.id.count_down_timer_view);
        TextView left = timer.findViewById(R.id.tv_left_time);
        // A tap at the dial's centre, before any drag, is expected not to start a countdown.
        tap(dial, dial.getWidth() / 2f, dial.getHeight() / 2f);
        dragDial(timer, 6);
        until("ticks", () -> "00:59".equals(left.getText().toString()));
        ((ViewGroup) left.getParent()).getChildAt(2).performClick();
        // The click before this line goes to the third child (index 2) of the time label's parent,
        // the control this test cancels with; the label then returns to 00:00.
        until("cancelled", () -> "00:00".equals(left.getText().toString()));
        // 70 seconds is longer than the one minute set, so a timer still running would have
        // stopped the player by now.
        idleFor(70000);
        assertTrue(player().isPlaying());
    }

    // ---------------------------------------------------------------- recently played

    @Test
    public void recentPlaysListPlaysDeletesAndShuffles() {
        // Two different hot tracks are played to give the recent list two songs.
        Main2Activity home = home();
        playHotTrack(home, 0);
        until("first track", () -> player().isPlaying());
        // playsAfter waits for a fresh preparation, since isPlaying is already true from the first
        // track.
        playsAfter("second track", () -> playHotTrack(home, 1));
        RecentPlayMusicActivity recent = openRecent(home);
        RecyclerView list = recent.findViewById(R.id.recycler_view);
        // Four adapter items for two played songs; row 0 is the shuffle row, whose text counts the
        // 2 songs.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("随机播放歌曲（2首）", ((TextView) UserJobsTest.row(list, 0).findViewById(R.id.tv_play)).getText().toString());

        // Row 2 holds the track played first, hot track 0.
        View older = UserJobsTest.row(list, 2);
        assertEquals("夜色温柔", ((TextView) older.findViewById(R.id.tv_music_name)).getText().toString());
        // Clicking the row replays it, and the player's track id is 10101.
        playsAfter("row plays", older::performClick);
        assertEquals(10101L, (long) player().getPlayingMusic().getId());
        // Its cover is alive on the player: the lock screen took a copy of the cached cover, which it recycles.
        ImageView cover = openPlayerFromBar(home).findViewById(R.id.iv_playing_cover);
        // Waits until the cover image is no longer the default resource, i.e. the track's own
        // cover is loaded.
        until("cover", () -> drawable(cover) != R.drawable.album_cover_default);
        assertFalse(((BitmapDrawable) cover.getDrawable()).getBitmap().isRecycled());

        // Deletes the row through its own more popup.
        older.findViewById(R.id.ll_more).performClick();
        UserJobsTest.popup().getContentView().findViewById(R.id.delete_layout).performClick();
        // One adapter item fewer, and the database keeps one recent song.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, DBManager.getInstance().getAllRecentPlayMusic().size());

        // The shuffle row must still start a fresh track after the delete.
        playsAfter("shuffle plays", UserJobsTest.row(list, 0).findViewById(R.id.tv_play)::performClick);
    }

    // ---------------------------------------------------------------- output devices

    @Test
    public void deviceScreenShowsPluggedOutputsAndOpensScannedCode() {
        // Opens the device screen from discover row 0 and checks its plug icons follow broadcasts.
        DeviceActivity devices = openDevices(home());
        ImageView jack = devices.findViewById(R.id.iv_3point5mm);
        ImageView otg = devices.findViewById(R.id.iv_otg);
        // With nothing plugged in, the jack icon is drawn from the plain 3.5mm selector.
        assertEquals(R.drawable.selector_3point5, drawable(jack));

        // The wired headset flag is set on the AudioManager before the plug broadcast, with state
        // 1 meaning plugged.
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // A UsbDevice made without a constructor; its mName field is set by reflection so it has a
        // device path.
        UsbDevice stick = org.robolectric.shadow.api.Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(stick, "mName", "/dev/bus/usb/001/002");
        // The device is registered with the shadow UsbManager with permission granted before the
        // attach broadcast is sent.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(stick, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // 100 ms of idle lets the receivers run and redraw the icons.
        idleFor(100);
        // Both outputs plugged: each icon switches to its negative selector.
        assertEquals(R.drawable.selector_3point5_negative, drawable(jack));
        assertEquals(R.drawable.selector_usb_otg_negative, drawable(otg));
        // Removing the device and sending the detach broadcast restores the plain OTG icon.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(stick);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idleFor(100);
        assertEquals(R.drawable.selector_usb_otg, drawable(otg));

        // A click on the jack icon opens a popup whose title states the headset is plugged in.
        jack.performClick();
        assertEquals("3.5mm耳机已插入", ((TextView) UserJobsTest.popup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        UserJobsTest.popup().dismiss();

        // The scan button starts the capture screen for a result.
        devices.findViewById(R.id.iv_scan_qr).performClick();
        Intent scan = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(devices).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "album://102"));
        assertEquals(102L, follow(devices, AlbumDetailActivity.class).getIntent().getLongExtra("albumId", 0));
    }

    // ---------------------------------------------------------------- cast to a DLNA renderer

    @Test
    public void castsPlaybackToARendererAndControlsIt() {
        Main2Activity home = home();
        playHotTrack(home, 0);
        until("playing here", () -> player().isPlaying());
        // Registers a 252000 ms duration for the current data source, so a metadata retriever on
        // that source reads 04:12 later on.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(player().getMediaPlayer().getDataSource()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "252000");
        DeviceActivity devices = openDevices(home);
        // The renderer list holds the local device in row 0 and the network renderer in row 1.
        ListView renderers = openRendererList(devices);
        assertEquals("本机", ((TextView) renderers.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("DLNA Renderer", ((TextView) renderers.getChildAt(1).findViewById(R.id.tv_device_name)).getText().toString());
        // Picks row 1 with position and id 1; choosing a renderer is expected to stop local
        // playback.
        renderers.performItemClick(renderers.getChildAt(1), 1, 1);
        until("local playback stopped", () -> player().isStopped());
        UserJobsTest.popup().dismiss();
        // The DLNA icon shows its negative selector while a renderer is in use.
        assertEquals(R.drawable.selector_dlna_negative, drawable(devices.findViewById(R.id.iv_dlna)));

        // The first renderer on the network is the one just chosen.
        StandInRenderer renderer = StandInRenderer.network().get(0);
        // Playing again now goes to the renderer, whose transport URI contains the track id 10101.
        playsAfter("renderer plays", () -> playHotTrack(home, 0));
        assertEquals(TransportState.PLAYING, renderer.getTransportState());
        assertTrue(renderer.getTransportURI().contains("10101"));
        PlayerActivity screen = openPlayerFromBar(home);
        TextView duration = screen.findViewById(R.id.tv_duration);
        // Waits for the player screen to show the duration from the renderer: 252000 ms is 4
        // minutes 12 seconds, 04:12.
        until("duration from the renderer", () -> "04:12".equals(duration.getText().toString()));
        View ring = screen.findViewById(R.id.circularseekbar);
        // Touches and lifts at 180 degrees, the bottom of the ring, at 0.9 of half its smaller
        // side; half way round 252 s is 126 s, which the renderer is expected to seek to.
        swipeRing(ring, Math.min(ring.getWidth(), ring.getHeight()) / 2f * 0.9f, 180, 180);
        assertEquals(126, renderer.getPositionMillis() / 1000);
        until("playing on", () -> player().isPlaying());

        // The volume key must raise the renderer's volume by exactly one step from this value.
        int volume = renderer.getVolume();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        until("louder", () -> renderer.getVolume() == volume + 1);
        // The play button pauses both the renderer and the local player state.
        screen.findViewById(R.id.iv_play).performClick();
        until("renderer paused", () -> renderer.getTransportState() == TransportState.PAUSED_PLAYBACK && player().isPaused());
    }

    @Test
    public void lostRendererEndsTheSession() {
        // Chooses the renderer before playing, so the track plays there from the start.
        Main2Activity home = home();
        ListView renderers = openRendererList(openDevices(home));
        renderers.performItemClick(renderers.getChildAt(1), 1, 1);
        StandInRenderer renderer = StandInRenderer.network().get(0);
        playHotTrack(home, 0);
        until("renderer plays", () -> renderer.getTransportState() == TransportState.PLAYING);
        // The renderer stops answering, which the app must notice as a lost session.
        renderer.setReachable(false);
        // The finally block makes the renderer reachable again whatever the assertions do, since
        // tests fetch it from StandInRenderer.network() as well.
        try {
            until("disconnect noticed", () -> player().isStopped());
            // The latest toast is expected to be the app's disconnect message.
            assertEquals("DLNA连接已断开", ShadowToast.getTextOfLatestToast());
        } finally {
            renderer.setReachable(true);
        }
    }

    // ---------------------------------------------------------------- watch an MV

    @Test
    public void mvFromDiscoverStopsMusicAndPlaysTheVideo() {
        // Music plays first so the test can check the video stops it.
        Main2Activity home = home();
        playHotTrack(home, 0);
        until("music", () -> player().isPlaying());
        // Item 0 of discover row 9 opens a music video.
        discoverRow(home, 9, 0).performClick();
        until("music stopped", () -> player().isStopped());
        // The video screen shows the expected title and its video view reaches playing.
        MVActivity mv = follow(home, MVActivity.class);
        assertEquals("高山流水 现场", ((TextView) mv.findViewById(R.id.tv_mv_title)).getText().toString());
        BaseVideoView video = mv.findViewById(R.id.videoView);
        until("video plays", video::isPlaying);
    }

    // ---------------------------------------------------------------- decoder choice

    @Test
    public void choosingTheLocalDecoderRestartsPlaybackOnIt() {
        // Checks the decoder setting and the restart on the other decoder.
        Main2Activity home = home();
        playHotTrack(home, 0);
        until("music", () -> player().isPlaying());
        // Settings open from the profile's menu, then the decoder_option preference.
        ProfileActivity profile = UserJobsTest.openProfile(home);
        shadowOf(profile).clickMenuItem(R.id.action_setting);
        SettingActivity settings = follow(profile, SettingActivity.class);
        UserJobsTest.clickPreference(settings, "decoder_option");
        DecoderSettingActivity decoder = follow(settings, DecoderSettingActivity.class);
        // The third-party decoder is the one checked at first.
        assertTrue(((android.widget.CheckBox) decoder.findViewById(R.id.cb_third_party)).isChecked());
        decoder.findViewById(R.id.rl_local_decoder).performClick();
        assertTrue(((android.widget.CheckBox) decoder.findViewById(R.id.cb_local)).isChecked());
        // The app is expected to replay the track with an AndroidMediaPlayer instance as the
        // player's media player.
        until("replayed on the local decoder", () -> player().isPlaying() && player().getMediaPlayer() instanceof AndroidMediaPlayer);
    }

    @Test
    public void streamErrorSwitchesToTheOtherDecoder() {
        // home() installs a working media provider, so this test's failing one must come after it
        // to take effect.
        Main2Activity home = home();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // Each source lasts 180000 ms and prepares in 10 ms; 1000 ms into playback it raises
            // error what 1 with extra -1004.
            ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(180000, 10);
            broken.scheduleErrorAtOffset(1000, 1, -1004);
            return broken;
        });
        playHotTrack(home, 0);
        // The toast text ends with the extra code -1004 that the player reported.
        until("error toast", () -> "网络错误，请重试extra:-1004".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(player().isStopped());
        // After the error, playback is stopped and the stored isUseLocalDecoder flag is true.
        assertTrue(com.lannero.music.util.DataManager.getInstance().getBoolean("isUseLocalDecoder", false));
    }

    // ---------------------------------------------------------------- driver steps

    Main2Activity home() {
        // Reports a connected WiFi network before launch, so the app sees itself online on WiFi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every data source lasts 180000 ms and prepares in 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        return AppDriver.launchHome();
    }

    /** The item of an inner row of the discover page (row 6 is the hot songs, row 8 the videos). */
    static View discoverRow(Main2Activity home, int row, int item) {
        // Each discover row holds an inner rv_album list; the item is looked up in it by adapter
        // position.
        RecyclerView inner = discoverRow(home, row).findViewById(R.id.rv_album);
        return inner.findViewHolderForAdapterPosition(item).itemView;
    }

    static View discoverRow(Main2Activity home, int row) {
        // Waits for more than nine rows, so rows up to index 9 exist.
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        AppDriver.idleUntil("discover content", () -> list.getAdapter().getItemCount() > 9);
        // Scrolls the row into view and idles 50 ms so its view holder is laid out before it is
        // looked up.
        list.scrollToPosition(row);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    static void playHotTrack(Main2Activity home, int index) {
        // Row 6 of the discover page holds the hot songs; index picks the song.
        discoverRow(home, 6, index).performClick();
    }

    PlayerActivity openPlayer(Main2Activity home) {
        // Waits until playback starts before opening the player.
        playHotTrack(home, 0);
        until("playing", () -> player().isPlaying());
        return openPlayerFromBar(home);
    }

    PlayerActivity openPlayerFromBar(Main2Activity home) {
        // The playing bar is a pager; once it has a page, a click on the first page opens the
        // player screen.
        ViewGroup bar = home.findViewById(R.id.vp_playing_bar);
        until("bar page", () -> bar.getChildCount() > 0);
        bar.getChildAt(0).performClick();
        return follow(home, PlayerActivity.class);
    }

    static void more(PlayerActivity screen, int item) {
        // The more button opens a popup; the item is found in its content view and clicked.
        screen.findViewById(R.id.iv_fm_more).performClick();
        UserJobsTest.popup().getContentView().findViewById(item).performClick();
    }

    CountdownActivity openSleepTimer() {
        // Starts from a fresh home screen and a playing hot track.
        PlayerActivity screen = openPlayer(home());
        more(screen, R.id.countdown_layout);
        return follow(screen, CountdownActivity.class);
    }

    /** Drags the dial's hand from 12 o'clock round by the given degrees and lets go. */
    static void dragDial(CountdownActivity timer, double degrees) {
        // A radius of 0.85 of half the width places the touch inside the dial.
        View dial = timer.findViewById(R.id.count_down_timer_view);
        swipeRing(dial, dial.getWidth() / 2f * 0.85f, 0, degrees);
    }

    /** A finger on a ring of radius r round the view's centre, from one angle (clockwise from 12 o'clock) to another. */
    static void swipeRing(View view, float r, double from, double to) {
        // Angles run clockwise from 12 o'clock: x = cx + r·sin θ, y = cy − r·cos θ, with y growing
        // downwards; for example 90° gives (cx + r, cy), the 3 o'clock point.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, cx + r * (float) Math.sin(Math.toRadians(from)), cy - r * (float) Math.cos(Math.toRadians(from)));
        float x = cx + r * (float) Math.sin(Math.toRadians(to)), y = cy - r * (float) Math.cos(Math.toRadians(to));
        // One move event goes straight to the end angle, and the finger lifts at that same point.
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void tap(View view, float x, float y) {
        // Down and up at one point, with no move in between.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    RecentPlayMusicActivity openRecent(Main2Activity home) {
        // The recent list opens from the profile's recent row.
        ProfileActivity profile = UserJobsTest.openProfile(home);
        profile.findViewById(R.id.cl_recent).performClick();
        return follow(profile, RecentPlayMusicActivity.class);
    }

    static DeviceActivity openDevices(Main2Activity home) {
        // Discover row 0 carries the connect-devices view that opens the device screen.
        discoverRow(home, 0).findViewById(R.id.view_connect_devices).performClick();
        return follow(home, DeviceActivity.class);
    }

    /** Taps the DLNA icon; the UPnP service binds as the system would, and the search fills the list. */
    static ListView openRendererList(DeviceActivity devices) {
        // Creates the UPnP service under Robolectric and registers its binder for the bind intent,
        // so a bindService call from the screen is given this instance.
        AndroidUpnpServiceImpl upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get();
        Intent bind = new Intent(devices, AndroidUpnpServiceImpl.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(devices, AndroidUpnpServiceImpl.class), upnp.onBind(bind));
        // The popup's list is filled by the device search; two children means the local device and
        // one renderer.
        devices.findViewById(R.id.iv_dlna).performClick();
        ListView list = UserJobsTest.popup().getContentView().findViewById(R.id.lv_play_list);
        AppDriver.idleUntil("renderers", () -> list.getChildCount() == 2);
        return list;
    }

    static int drawable(ImageView view) {
        // Answers the resource id the drawable was created from, so tests compare icons by
        // resource, not by bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Does the tap, then waits until a track has been prepared afresh and plays. */
    void playsAfter(String what, Runnable tap) {
        // compareAndSet(false, x) can only turn the flag from false to true, so one TRANSITIONING
        // status seen keeps it true for good.
        java.util.concurrent.atomic.AtomicBoolean preparing = new java.util.concurrent.atomic.AtomicBoolean();
        java.util.Observer seen = (o, status) -> preparing.compareAndSet(false, status == MyPlayStatus.PlayStatus.TRANSITIONING);
        // The observer is added before the tap so an early status change is not missed.
        player().addPlayStatusObserver(seen);
        tap.run();
        // Both a transition and playing are needed, so a track that was already playing before the
        // tap does not end the wait.
        until(what, () -> preparing.get() && player().isPlaying());
        // The observer is removed so later status changes no longer reach this flag.
        player().deletePlayStatusObserver(seen);
    }

    /**
     * Runs the music service commands the app started while waiting, one at a time: the next starts
     * once the thread of the one before has ended or loops a Looper (the sleep timer's), so a stop
     * sent just before a play is handled first.
     */
    void until(String what, BooleanSupplier condition) {
        // Each check first drains the services the app started, then tests the condition.
        AppDriver.idleUntil(what, () -> {
            Application app = RuntimeEnvironment.getApplication();
            // Only MusicService starts are run; other started-service intents are taken off the
            // queue and dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(MusicService.class.getName())) {
                    if (music == null) {
                        // Built from the first MusicService intent and kept in the field for later
                        // commands and endTest.
                        music = Robolectric.buildService(MusicService.class, next).create();
                    }
                    // Runs the command with flags 0 and start id 1.
                    music.withIntent(next).startCommand(0, 1);
                    // The service's runManager keeps a tasks map keyed by the service class name
                    // plus the intent action; this reads the thread running this command.
                    Thread command = ReflectionHelpers.<java.util.Map<String, Thread>>getField(
                            ReflectionHelpers.getField(music.get(), "runManager"), "tasks").get(MusicService.class.getName() + next.getAction());
                    // Waits until that thread has ended or runs a Looper, so commands are handled
                    // one by one in start order.
                    AppDriver.idleUntil(next.getAction(), () -> !command.isAlive()
                            || org.robolectric.shadows.ShadowLooper.getAllLoopers().stream().anyMatch(looper -> looper.getThread() == command));
                }
            }
            // Checked only after all pending service commands have run.
            return condition.getAsBoolean();
        });
    }
}
