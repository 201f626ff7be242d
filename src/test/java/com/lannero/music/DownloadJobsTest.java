/*
 * Robolectric tests for downloading tracks: one at a time or ticked from an album or playlist, and
 * gated by sign-in, VIP or purchase. They also cover pausing, resuming and retrying running
 * downloads, the download history, and the settings screen. setUp fakes mounted shared storage,
 * granted all-files access and Wi-Fi, starts the backend with media links in "up" mode, and
 * launches home. Tests switch the link mode to "slow" or "down" to reach paused and failed states.
 * Progress is judged from DBManager's DownloadTask rows, polled with AppDriver.idleUntil. Every
 * login uses the next number from a static counter, so each sign-in is a different account.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.bean.online.RMusic;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.helper.DBManager;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.fragment.MusicsFragment;
import com.lannero.music.ui.activity.AddMusicToPlaylistActivity;
import com.lannero.music.ui.activity.AddPlayListActivity;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.download.core.DownloadService;
import com.lannero.music.app.Status;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.ui.activity.DecoderSettingActivity;
import com.lannero.music.ui.activity.DownloadHistoryActivity;
import com.lannero.music.ui.activity.DownloadMusicActivity;
import com.lannero.music.ui.activity.DownloadingActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.NetworkWarningActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.PlaylistDetailActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.SearchActivity;
import com.lannero.music.ui.activity.SettingActivity;
import com.lannero.music.ui.activity.VipWebViewActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.OpenVipPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.Seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Downloads and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Counter shared across the class's tests; loginByPopup adds one before use and pads it to
     * four digits. The third call ends in 0003, for example.
     */
    private static int phones;
    private static BackendServer server;
    /**
     * The home activity launched in setUp, from which profile and discover pages are opened.
     */
    private Main2Activity home;

    @Before
    public void setUp() {
        // The device's shared storage (the host's part): mounted, 400 MB, half of it free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The user has granted the app all-files access in the system settings.
        Application app = RuntimeEnvironment.getApplication();
        // Allowed for this app's uid and package, so the access request during confirmDownload can
        // succeed.
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The device is on Wi-Fi unless a test says otherwise.
        PlaybackJobsTest.network(ConnectivityManager.TYPE_WIFI);
        server = AppDriver.backend();
        // Media downloads succeed unless a test switches the link mode.
        server.seedMediaLink("up");
        home = AppDriver.launchHome();
    }

    @After
    public void endTest() {
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- download tracks

    @Test
    public void downloadsOneTrackInLosslessFromItsMenu() {
        // On mobile data, with downloading over it off (the default), the download asks first.
        PlaybackJobsTest.network(ConnectivityManager.TYPE_MOBILE);
        login();
        trackMenuDownload(openAlbum(107), 10701);
        confirmDownload();
        // With mobile download off, confirming leads to NetworkWarningActivity, and the positive
        // button of its dialog allows mobile download.
        AppDriver.follow(home, NetworkWarningActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.toastShown("已加入下载列表");
        DownloadTask task = awaitFinished(10701);
        // Accepting the warning turned the mobile-download setting on.
        assertTrue(SettingFragment.isAllowMobileDownload(home));
        // A menu download of this track is recorded with category 2, and the file is saved under
        // savePath with a .flac suffix.
        assertEquals(2, (int) task.getCategory());
        assertTrue(new File(task.getSavePath(), task.getFileName() + ".flac").length() > 0);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with this id must have been posted.
        assertTrue(Shadows.shadowOf(nm).getNotification(9885) != null);
    }

    @Test
    public void losslessGatesAskGuestToLogInAndOfferVipOrPurchase() {
        AlbumDetailActivity free = openAlbum(107);
        trackRow(free, 10701).findViewById(R.id.song_more_opt).performClick();
        // As a guest, the download entry shows the login popup instead of the quality choice.
        popupView(R.id.download_layout).performClick();
        assertTrue(latestPopup() instanceof LoginPopupWindow && latestPopup().isShowing());
        free.finish();

        login();
        // Each album's track gets its own gate popup instead of the quality choice: the VIP offer
        // for 101, purchase confirmation for 104.
        assertTrue(gatePopup(openAlbum(101), 10101) instanceof OpenVipPopupWindow);
        assertTrue(gatePopup(openAlbum(104), 10401) instanceof PayConfirmPopupWindow);
        // Showing the purchase popup creates no task row.
        assertNull(DBManager.getInstance().getDownloadTaskByMusicId(10401));

        // Once the purchase is seeded for the signed-in account, the same track downloads to the
        // end.
        Seeds.purchase(server, DataManager.getInstance().getAccountno(), 104);
        assertEquals(2, (int) downloadFromMenu(104, 10401).getCategory());
    }

    @Test
    public void downloadsTickedTracksOfAnAlbumForVip() {
        login();
        // Seeds VIP for the signed-in account so a ticked batch from album 101 is allowed.
        Seeds.vip(server, DataManager.getInstance().getAccountno(), 30);
        AlbumDetailActivity album = openAlbum(101);
        tickAndDownload(album, 10101, 10103);
        confirmDownload();
        AppDriver.toastShown("已加入下载列表");
        // Only the ticked tracks get tasks; the unticked 10102 gets none.
        assertEquals(1, (int) awaitFinished(10101).getCategory());
        assertEquals(1, (int) awaitFinished(10103).getCategory());
        assertNull(DBManager.getInstance().getDownloadTaskByMusicId(10102));
    }

    @Test
    public void albumBatchIsRefusedWithoutVipOrPurchase() {
        login();
        // Without a purchase, a batch from album 104 is refused with a toast.
        tickAndDownload(openAlbum(104), 10401);
        confirmDownload();
        AppDriver.toastShown("请先购买再下载");

        AlbumDetailActivity album = openAlbum(101);
        tickAndDownload(album, 10101);
        confirmDownload();
        // Without VIP, album 101's batch opens the VIP web page instead.
        AppDriver.follow(album, VipWebViewActivity.class);
        // Neither refusal leaves a task row.
        assertEquals(0, DBManager.getInstance().getAllDownloadTasks().size());
    }

    @Test
    public void downloadsTickedTracksOfAPlaylistForVip() {
        ProfileActivity profile = login();
        Seeds.vip(server, DataManager.getInstance().getAccountno(), 30);
        profile.findViewById(R.id.rl_add_playlist).performClick();
        AddPlayListActivity add = AppDriver.follow(profile, AddPlayListActivity.class);
        ((EditText) add.findViewById(R.id.edt_playlist_name)).setText("路上听");
        add.findViewById(R.id.tv_finish).performClick();
        AppDriver.idleUntil("playlist created", add::isFinishing);
        // Passes the finished activity's result code and intent to the profile by hand; the
        // refreshed playlist list is awaited next.
        Shadows.shadowOf(profile).receiveResult(add.getIntent(), Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
        RecyclerView playlists = profile.findViewById(R.id.rv_playlist);
        AppDriver.idleUntil("playlist listed", () -> playlists.getChildCount() > 0);
        playlists.getChildAt(0).performClick();
        PlaylistDetailActivity playlist = AppDriver.follow(profile, PlaylistDetailActivity.class);
        // An empty playlist shows its add-music entry.
        AppDriver.idleUntil("empty playlist", () -> AppDriver.shown(playlist.findViewById(R.id.ID_AddMusic)));

        playlist.findViewById(R.id.ID_AddMusic).performClick();
        AddMusicToPlaylistActivity adding = AppDriver.follow(playlist, AddMusicToPlaylistActivity.class);
        adding.findViewById(R.id.layout_search).performClick();
        SearchActivity search = AppDriver.follow(adding, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_textview)).setText("夜色温柔");
        search.findViewById(R.id.search_image).performClick();
        ListView[] found = new ListView[1];
        // Waits for a MusicsFragment whose list has more than two rows, keeping that ListView in
        // found[0] for the loop.
        AppDriver.idleUntil("songs found", () -> search.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MusicsFragment
                && f.getView() != null && (found[0] = f.getView().findViewById(android.R.id.list)).getChildCount() > 2));
        // Adds the first two results; BaseActivity.musicIdList is static and its size counts the
        // songs added so far, 1 and then 2.
        for (int i = 1; i <= 2; i++) {
            int added = i;
            found[0].getChildAt(i - 1).findViewById(R.id.ll_ctrl).performClick();
            AppDriver.idleUntil("song added", () -> BaseActivity.musicIdList.size() == added);
        }

        // tickAndDownload works on the playlist page too, since trackRow only needs its
        // PullZoomRecyclerView list.
        tickAndDownload(playlist, 10102);
        confirmDownload();
        assertEquals(1, (int) awaitFinished(10102).getCategory());
        // Only the ticked track gets a task.
        assertNull(DBManager.getInstance().getDownloadTaskByMusicId(10103));
    }

    // ---------------------------------------------------------------- downloaded music

    @Test
    public void downloadedTrackIsListedPlayedAndDeleted() {
        login();
        DownloadTask task = downloadFromMenu(107, 10701);
        // Kept so the end of the test can check that delete removed the file.
        File file = new File(task.getSavePath(), task.getFileName() + ".flac");

        DownloadMusicActivity downloads = openDownloads();
        RecyclerView albums = downloads.findViewById(R.id.recycler_view);
        AppDriver.idleUntil("album row", () -> albums.getAdapter().getItemCount() > 0);
        // scrollFind returns the row holding an album_name view, whose text is the album title on
        // the downloads screen.
        assertEquals("Tender Night (Master)", text(scrollFind(albums, v -> v.getId() == R.id.album_name), R.id.album_name));
        ListView tracks = downloads.findViewById(R.id.downloaded_lv);
        // Builds row 0 straight from the adapter instead of reading a laid-out child.
        View row = tracks.getAdapter().getView(0, null, tracks);
        assertEquals(task.getMusicName(), text(row, R.id.download_finish_filename_tv));

        tracks.performItemClick(row, 0, 0);
        AppDriver.follow(downloads, PlayerActivity.class);
        assertEquals(10701L, PlayListManager.getInstance().getPlayingMusicId());

        row.findViewById(R.id.downloaded_more_option_layout).performClick();
        popupView(R.id.delete_layout).performClick();
        // Footer views are subtracted, so zero means no track rows remain.
        assertEquals(0, tracks.getAdapter().getCount() - tracks.getFooterViewsCount());
        // Delete removes both the saved file and the task row.
        assertTrue(!file.exists() && DBManager.getInstance().getDownloadTaskByMusicId(10701) == null);
    }

    // ---------------------------------------------------------------- running downloads

    @Test
    public void runningDownloadsArePausedAndResumed() {
        login();
        // "slow" media keeps both tasks unfinished while the list is inspected.
        server.seedMediaLink("slow");
        tickAndDownload(openAlbum(107), 10701, 10702);
        confirmDownload();
        // Both tasks are waiting in INITIALIZE before the list opens.
        awaitTasks(DownloadState.INITIALIZE, 2);
        ListView list = openDownloading().findViewById(R.id.downloading_music_lv);
        assertEquals("等待下载...", rowState(list, 0));

        // Tapping a waiting row pauses it; a second tap puts it back to waiting.
        tapRow(list, 0);
        assertEquals("已暂停，点击继续下载", rowState(list, 0));
        // The task at row 0 is read from the list so its stored state can be checked.
        long paused = ((DownloadTask) list.getItemAtPosition(0)).getMusicId();
        assertEquals(DownloadState.PAUSE.ordinal(), (int) DBManager.getInstance().getDownloadTaskByMusicId(paused).getDownloadState());
        tapRow(list, 0);
        assertEquals("等待下载...", rowState(list, 0));

        // The start/pause-all button lies in the activity layout, reached from the list's root
        // view; the first click pauses both tasks, the second resumes them.
        View all = list.getRootView().findViewById(R.id.iv_start_pause_all);
        all.performClick();
        awaitTasks(DownloadState.PAUSE, 2);
        all.performClick();
        // Switching back to "up" lets the resumed tasks finish, after which the empty list is
        // hidden.
        server.seedMediaLink("up");
        awaitFinished(10701);
        awaitFinished(10702);
        AppDriver.idleUntil("list emptied", () -> list.getVisibility() == View.GONE);
    }

    @Test
    public void failedDownloadIsRetriedAndTheRestCleared() {
        login();
        // "down" makes both downloads fail.
        server.seedMediaLink("down");
        tickAndDownload(openAlbum(107), 10701, 10702);
        confirmDownload();
        awaitTasks(DownloadState.FAILED, 2);
        ListView list = openDownloading().findViewById(R.id.downloading_music_lv);
        assertEquals("下载失败，点击重新下载", rowState(list, 0));

        server.seedMediaLink("up");
        // Row 0's track id is read before the tap so the wait targets that task.
        long retried = ((DownloadTask) list.getItemAtPosition(0)).getMusicId();
        tapRow(list, 0);
        DownloadTask done = awaitFinished(retried);
        assertTrue(new File(done.getSavePath(), done.getFileName() + ".flac").exists());

        // Clear removes only unfinished tasks; the retried, finished one stays, giving one row in
        // total.
        list.getRootView().findViewById(R.id.tv_downloading_clear).performClick();
        AppDriver.idleUntil("cleared", () -> DBManager.getInstance().getAllUnFinishDownloadTasks().isEmpty());
        AppDriver.idleUntil("empty list shown", () -> AppDriver.shown(list.getRootView().findViewById(R.id.downloading_no_download_tv)));
        assertEquals(1, DBManager.getInstance().getAllDownloadTasks().size());
    }

    @Test
    public void anotherAccountMayNotResumeASixteenBitDownload() {
        ProfileActivity profile = login();
        Seeds.vip(server, DataManager.getInstance().getAccountno(), 30);
        server.seedMediaLink("down");
        tickAndDownload(openAlbum(101), 10101);
        confirmDownload();
        awaitTasks(DownloadState.FAILED, 1);
        server.seedMediaLink("up");
        // Logs out through the settings menu, then signs in again; the counter makes it a
        // different account.
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_setting);
        AppDriver.follow(profile, SettingActivity.class).findViewById(R.id.ll_logout).performClick();
        profile.findViewById(R.id.circleview).performClick();
        loginByPopup(profile);

        // Resuming the failed task under the new account is refused with a toast, and the task
        // never finishes.
        tapRow(openDownloading().findViewById(R.id.downloading_music_lv), 0);
        AppDriver.toastShown("你没有权限下载该歌曲");
        assertTrue(DBManager.getInstance().getDownloadTaskByMusicId(10101).getDownloadState() != DownloadState.FINISH.ordinal());
    }

    // ---------------------------------------------------------------- download history

    @Test
    public void historyAsksGuestToLogInAndReDownloadsADeletedTrack() {
        DownloadMusicActivity downloads = openDownloads();
        // As a guest, the history button shows the login popup.
        downloads.findViewById(R.id.iv_download_history).performClick();
        loginByPopup(downloads);
        downloadFromMenu(107, 10701);
        // A fresh downloads page lists the newly finished task.
        downloads = openDownloads();
        ListView tracks = downloads.findViewById(R.id.downloaded_lv);
        tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.downloaded_more_option_layout).performClick();
        popupView(R.id.delete_layout).performClick();
        assertNull(DBManager.getInstance().getDownloadTaskByMusicId(10701));

        Application app = RuntimeEnvironment.getApplication();
        // Builds DownloadService under Robolectric and registers its binder for this intent, so
        // the history page binds to this instance.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        Intent bind = new Intent(app, DownloadService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        downloads.findViewById(R.id.iv_download_history).performClick();
        DownloadHistoryActivity history = AppDriver.follow(downloads, DownloadHistoryActivity.class);
        // Robolectric only records startService calls; each recorded start for DownloadService is
        // replayed into the service with startCommand.
        for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent().equals(bind.getComponent())) {
                service.withIntent(start).startCommand(0, 1);
            }
        }
        ListView rows = history.findViewById(R.id.lv_history_list);
        AppDriver.idleUntil("history rows", () -> rows.getChildCount() > 1);
        assertEquals("夜色温柔（母带）", text(rows.getChildAt(0), R.id.tv_music_name));
        // A finger's tap with nothing ticked does nothing; after ticking a track it downloads.
        View button = history.findViewById(R.id.tv_download_button);
        PlayerJobsTest.tap(button, 1, 1);
        AppDriver.idleFor(100);
        // Ticks the first history row before the second tap.
        rows.getChildAt(0).performClick();
        PlayerJobsTest.tap(button, 1, 1);
        AppDriver.idleFor(100);
        // A successful start closes the history page, and the track downloads again with category
        // 2.
        assertTrue(history.isFinishing());
        assertEquals(2, (int) awaitFinished(10701).getCategory());
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void settingsStoreNetworkAndCacheChoicesOpenDecoderAndLogOut() {
        ProfileActivity profile = profile();
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_setting);
        SettingActivity guest = AppDriver.follow(profile, SettingActivity.class);
        // Guests see no logout entry.
        assertTrue(!AppDriver.shown(guest.findViewById(R.id.ll_logout)));
        guest.finish();

        profile.findViewById(R.id.circleview).performClick();
        loginByPopup(profile);
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_setting);
        SettingActivity settings = AppDriver.follow(profile, SettingActivity.class);
        ListView prefs = settings.findViewById(android.R.id.list);
        AppDriver.idleUntil("settings shown", () -> prefs.getAdapter() != null);
        // Each tap toggles a preference: mobile play and mobile download turn on and
        // cache-while-playing turns off, as the asserts below require.
        tapPreference(prefs, "移动网络下播放");
        tapPreference(prefs, "移动网络下下载");
        tapPreference(prefs, "边听边缓存");
        assertTrue(SettingFragment.isAllowMobilePlay(settings) && SettingFragment.isAllowMobileDownload(settings));
        assertTrue(!SettingFragment.isCachePlay(settings));
        tapPreference(prefs, "解码设置");
        AppDriver.follow(settings, DecoderSettingActivity.class);

        settings.findViewById(R.id.ll_logout).performClick();
        // Logout clears the login status and leaves an empty account number.
        assertTrue(!Status.hasLogined() && DataManager.getInstance().getAccountno().isEmpty());
    }

    // ---------------------------------------------------------------- driver steps

    static void tapPreference(ListView prefs, String title) {
        // Titles are CharSequences, hence contentEquals; the first match is clicked and AppDriver
        // idles, and no match throws AssertionError.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.preference.Preference) prefs.getAdapter().getItem(i)).getTitle())) {
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
                AppDriver.idleFor(100);
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    /** The downloads screen's "downloading" banner. */
    private DownloadingActivity openDownloading() {
        DownloadMusicActivity downloads = openDownloads();
        View banner = downloads.findViewById(R.id.cl_to_downloading);
        // Waits until the banner is shown before clicking it.
        AppDriver.idleUntil("downloading banner", () -> AppDriver.shown(banner));
        banner.performClick();
        return AppDriver.follow(downloads, DownloadingActivity.class);
    }

    static String rowState(ListView list, int position) {
        // Idles first so a change from the previous tap is stored, then builds a fresh row from
        // the adapter and reads its status text.
        AppDriver.idleFor(100);
        return text(list.getAdapter().getView(position, null, list), R.id.downloading_speed_tv);
    }

    static void tapRow(ListView list, int position) {
        // Clicks through performItemClick on a freshly built row, with the position passed as the
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idleFor(100);
    }

    private ProfileActivity profile() {
        home.findViewById(R.id.iv_user_face).performClick();
        return AppDriver.follow(home, ProfileActivity.class);
    }

    /** Signs in by SMS code from the profile page's login prompt. */
    private ProfileActivity login() {
        ProfileActivity profile = profile();
        profile.findViewById(R.id.circleview).performClick();
        loginByPopup(profile);
        return profile;
    }

    private static void loginByPopup(Activity from) {
        // Pre-increment, so the first login in a run uses 0001 and every call after it uses a new
        // number.
        String phone = "1380006" + String.format("%04d", ++phones);
        ((CheckBox) popupView(R.id.check_box)).setChecked(true);
        // Views come from the newest shown window, which here is the login popup.
        popupView(R.id.phone_login).performClick();
        MobileSMLoginActivity sms = AppDriver.follow(from, MobileSMLoginActivity.class);
        ((EditText) sms.findViewById(R.id.edt_mobile_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        AppDriver.idleUntil("sms code", () -> server.lastSmsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.edt_identifying_code)).setText(server.lastSmsCode(phone));
        sms.findViewById(R.id.btn_login).performClick();
        AppDriver.idleUntil("login", sms::isFinishing);
    }

    /** Profile, then its downloads entry. */
    private DownloadMusicActivity openDownloads() {
        ProfileActivity profile = profile();
        profile.getWindow().getDecorView().findViewById(R.id.cl_download).performClick();
        return AppDriver.follow(profile, DownloadMusicActivity.class);
    }

    /** Scrolls the discover page to the album's card and taps it. */
    private AlbumDetailActivity openAlbum(long albumId) {
        // Waits for discover content, then tries clickable views other than header shortcuts (ids
        // named view_*) and tv_more, stopping at the first whose tap starts the wanted album.
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        AppDriver.idleUntil("discover content", () -> list.getAdapter().getItemCount() > 0);
        scrollFind(list, v -> v.hasOnClickListeners() && !(v.getId() > 0 && home.getResources()
                .getResourceEntryName(v.getId()).matches("view_.*|tv_more")) && opens(v, albumId));
        return AppDriver.follow(home, AlbumDetailActivity.class);
    }

    private boolean opens(View card, long albumId) {
        // Clicks and peeks at the next started activity. On a match that intent stays queued for
        // AppDriver.follow; otherwise it is popped, so the next candidate is judged by its own
        // intent.
        card.performClick();
        Intent next = Shadows.shadowOf(home).peekNextStartedActivity();
        if (next != null && next.getLongExtra("albumId", 0) == albumId) {
            return true;
        }
        Shadows.shadowOf(home).getNextStartedActivity();
        return false;
    }

    /** The album or playlist page's row of the track (or, for a track id of 0, its multi-choice bar). */
    static View trackRow(Activity album, long trackId) {
        // Waits until the adapter holds more than one item before searching the rows.
        RecyclerView list = ((PullZoomRecyclerView) album.findViewById(android.R.id.list)).getRecyclerView();
        AppDriver.idleUntil("album tracks", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Track rows are recognised by the more-option view whose tag is an RMusic with this id;
        // id 0 matches the multi-choice bar instead.
        return scrollFind(list, trackId == 0 ? v -> v.getId() == R.id.ll_mul_choice_more_option : v -> v.getId() == R.id.song_more_opt
                && v.getTag() instanceof RMusic && ((RMusic) v.getTag()).getId() == trackId);
    }

    /** Opens a track's "more" menu and taps download until the quality popup has loaded. */
    static void trackMenuDownload(AlbumDetailActivity album, long trackId) {
        trackRow(album, trackId).findViewById(R.id.song_more_opt).performClick();
        View download = popupView(R.id.download_layout);
        // The download entry is clicked on every poll until the quality popup's confirm button
        // exists, so early taps made before the page is ready do not end the step.
        AppDriver.idleUntil("download popup", () -> {
            download.performClick();
            return popupView(R.id.tv_confirm) != null;
        });
        // The latest dialog must close before confirm is used.
        AppDriver.idleUntil("track sizes loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps download in a track's menu once the track is known: the popup shown instead of the quality choice. */
    static PopupWindow gatePopup(AlbumDetailActivity album, long trackId) {
        trackRow(album, trackId).findViewById(R.id.song_more_opt).performClick();
        PopupWindow menu = latestPopup();
        View download = popupView(R.id.download_layout);
        // Taps download until a different popup becomes the latest; that gate popup is returned
        // after the album page is closed.
        AppDriver.idleUntil("download answer", () -> {
            download.performClick();
            return latestPopup() != menu;
        });
        album.finish();
        return latestPopup();
    }

    /** Multi-choice on the album page: ticks the tracks and taps download. */
    static void tickAndDownload(Activity album, long... trackIds) {
        // Enters multi-choice through the bar, ticks each track's download box, then taps the
        // download icon; trackRow scrolls each row into view first.
        trackRow(album, 0).findViewById(R.id.ll_mul_choice_more_option).performClick();
        AppDriver.idleFor(100);
        for (long id : trackIds) {
            trackRow(album, id).findViewById(R.id.cb_mul_choice_todownload).performClick();
        }
        trackRow(album, 0).findViewById(R.id.iv_mul_choice_download).performClick();
        AppDriver.settle();
    }

    /** Taps confirm on the quality popup; the first tap only asks for all-files access. */
    static void confirmDownload() {
        View confirm = popupView(R.id.tv_confirm);
        confirm.performClick();
        // The first tap asks for access; once DataManager stores hasPermission as true, the same
        // confirm view is tapped again to start the download.
        AppDriver.idleUntil("storage access", () -> DataManager.getInstance().getBoolean("hasPermission", false));
        confirm.performClick();
    }

    /** Downloads the track from its menu on the album page, to the end. */
    private DownloadTask downloadFromMenu(long albumId, long trackId) {
        trackMenuDownload(openAlbum(albumId), trackId);
        confirmDownload();
        return awaitFinished(trackId);
    }

    static void awaitTasks(DownloadState state, int count) {
        // Counts unfinished tasks in exactly that state: awaitTasks(PAUSE, 2), for example, waits
        // until two unfinished rows hold PAUSE.ordinal().
        AppDriver.idleUntil(count + " tasks " + state, () -> DBManager.getInstance().getAllUnFinishDownloadTasks().stream()
                .filter(t -> t.getDownloadState() == state.ordinal()).count() == count);
    }

    static DownloadTask awaitFinished(long trackId) {
        DownloadTask[] task = new DownloadTask[1];
        // A missing row and an unfinished row both keep the poll going; the finished task is
        // returned.
        AppDriver.idleUntil("download of " + trackId, () -> (task[0] = DBManager.getInstance().getDownloadTaskByMusicId(trackId)) != null
                && task[0].getDownloadState() == DownloadState.FINISH.ordinal());
        return task[0];
    }

    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A view with the id in the newest shown window (popups included). */
    static View popupView(int id) {
        // Reads WindowManagerGlobal's private mViews by reflection. Later entries are newer
        // windows, so scanning from the end finds the topmost shown window holding the id.
        java.util.List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && roots.get(i).isShown()) {
                return v;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls through the list until an item holds a matching view; answers that item. Each item is
     * brought to the top: without touch mode a button above it keeps the focus, and the list keeps
     * a focused view in sight unless it scrolls out with the rows above the item.
     */
    static View scrollFind(RecyclerView list, Predicate<View> p) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // at is a copy because the lambda needs an effectively final position.
            int at = pos;
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(at, 0);
            AppDriver.idleUntil("item " + at, () -> list.getLayoutManager().findViewByPosition(at) != null);
            View item = list.getLayoutManager().findViewByPosition(at);
            if (find(item, p) != null) {
                return item;
            }
        }
        throw new AssertionError("nothing matches in the list");
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first, testing the view itself before its children in order.
        if (p.test(v)) {
            return v;
        }
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View hit = find(((ViewGroup) v).getChildAt(k), p);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
