/*
 * Robolectric tests that drive the app from launch through its home screen against a local
 * backend, checking page switching, update prompts, ads and link handling, silent re-login, the
 * grey theme and the privacy-declined basic mode. Each test gets the backend in setUp, seeds what
 * it needs, acts through real views and waits on asynchronous results with AppDriver.idleUntil.
 * tearDown puts the release, the grey flag and the server URL back, so a test that changes them
 * does not leak into the next. The static helpers at the end are shared driver steps: relaunching,
 * running requested services as the system would, and waiting for dialogs, popups and banner rows.
 */
package com.lannero.music;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.service.BusinessService;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.BasicModeActivity;
import com.lannero.music.ui.activity.IntroduceActivity;
import com.lannero.music.ui.activity.MagazineWebViewActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.SearchActivity;
import com.lannero.music.ui.activity.SettingActivity;
import com.lannero.music.ui.activity.SplashActivity;
import com.lannero.music.ui.activity.VipWebViewActivity;
import com.lannero.music.ui.dialog.UpdateDialog;
import com.lannero.music.ui.popwindow.AdPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.download.DownloadService;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home jobs: home shell, version check, home ad, silent re-login, grey theme, basic mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Backend for the current test; signIn reads SMS codes from it, which is why signIn is an
     * instance method while the other helpers are static.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.backend();
    }

    @After
    public void tearDown() {
        // Reseeds the default release with its forced flag off and the update path, because
        // several tests seed a newer or forced release that would otherwise stay in place.
        server.seedRelease("1.3.8", "1.0.0", "1.2.9", false, "/web/update");
        server.seedGrey(false);
        // Two tests point HttpHelper at another server or at an unreachable port, so the URL is
        // restored before AppDriver ends the test.
        HttpHelper.setServerUrl(server.getBaseUrl());
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- home shell

    @Test
    public void homeShellSwitchesPagesShowsThePlayingBarAndOpensProfileAndSearch() {
        Main2Activity home = AppDriver.launchHome();
        ViewPager pager = home.findViewById(R.id.vp_container);
        TextView recommend = home.findViewById(R.id.tv_recommend);
        recommend.performClick();
        // The recommend tab maps to pager page 0 and discover (below) to page 1.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(recommend.isSelected());
        home.findViewById(R.id.tv_discover).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.rl_playing_bar_song).performClick();
        // With nothing chosen yet, tapping the playing bar only shows the "no playing music"
        // toast.
        assertEquals(home.getString(R.string.toast_no_playing_music), ShadowToast.getTextOfLatestToast());
        // Once a track is chosen, the bar takes the place of the "nothing playing" cover.
        PlayerJobsTest.playHotTrack(home, 0);
        // Choosing a track completes asynchronously, so the test waits for the player to report a
        // playing music before checking the bar.
        AppDriver.idleUntil("track chosen", () -> OnlinePlayer.getInstance().getPlayingMusic() != null);
        assertTrue(AppDriver.shown(home.findViewById(R.id.vp_playing_bar)));
        home.findViewById(R.id.iv_user_face).performClick();
        AppDriver.follow(home, ProfileActivity.class);
        home.findViewById(R.id.layout_search).performClick();
        AppDriver.follow(home, SearchActivity.class);
    }

    // ---------------------------------------------------------------- version check

    @Test
    public void optionalUpdateDownloadsApkAndOpensInstaller() {
        // The release points at an .apk path, which is what lets the optional dialog's update
        // button start a download instead of only warning.
        server.seedRelease("1.3.9", "1.0.0", "1.2.9", false, "/download/lannero-music-1.3.9.apk");
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Adds a package with the system downloads provider's name to the shadow package manager,
        // so it is installed for this test.
        shadowOf(app().getPackageManager()).installPackage(downloads);
        AppDriver.launchHome();
        UpdateDialog dialog = updateDialog();
        dialog.findViewById(R.id.tv_update).performClick();
        assertFalse(dialog.isShowing());
        // The dialog only asks for DownloadService to start; runService creates it and delivers
        // that start, which queues the request.
        runService(DownloadService.class);
        assertEquals("下载中，请稍候", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = app().getSystemService(DownloadManager.class);
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The first row of the DownloadManager query is the request just queued; its id is used to
        // fetch the request and later to name the finished download.
        long id = queued.getLong(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(server.getBaseUrl() + "/download/lannero-music-1.3.9.apk", shadowOf(request).getUri().toString());

        // The system finishes the download and tells the app, which hands the file to the installer.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Gives the completion receiver time to run before the toast and the installer intent are
        // checked.
        AppDriver.idleFor(100);
        assertEquals("app下载完成", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateStaysOpenAndBackClosesHome() {
        // A forced release whose range covers the app's version, so the dialog must not be
        // dismissible.
        server.seedRelease("1.3.9", "1.3.0", "1.3.8", true, "/web/update");
        Main2Activity home = AppDriver.launchHome();
        UpdateDialog dialog = updateDialog();
        assertFalse(AppDriver.shown(dialog.findViewById(R.id.tv_cancel)));
        // The update path here is a web page, not an .apk, so tapping "update now" only toasts and
        // the dialog stays up.
        dialog.findViewById(R.id.tv_update_now).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("无法下载新版APP, 请到应用商城更新！", ShadowToast.getTextOfLatestToast());
        // Back on a forced dialog does not just close it; it finishes the home screen.
        dialog.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void releaseWithFewerVersionPartsIsNewerAndSettingsOfferIt() {
        // "1.4" is newer than "1.3.9" because the second parts compare as 4 > 3 before the missing
        // third part matters; 1.0 to 1.3.9 makes it forced, so no cancel button shows.
        server.seedRelease("1.4", "1.0", "1.3.9", true, "/web/update");
        Main2Activity home = AppDriver.launchHome();
        assertFalse(AppDriver.shown(updateDialog().findViewById(R.id.tv_cancel)));
        home.findViewById(R.id.iv_user_face).performClick();
        ProfileActivity profile = AppDriver.follow(home, ProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.action_setting);
        ActivityController<SettingActivity> settings = UserJobsTest.open(profile, SettingActivity.class);
        TextView update = settings.get().findViewById(R.id.tv_update);
        // Settings learns the newer version asynchronously and then labels its update row, so the
        // test waits for that text.
        AppDriver.idleUntil("newer version offered", () -> update.getText().toString().startsWith("更新版本"));
        // Once closed, the settings screen leaves no receiver behind.
        settings.pause().stop().destroy();
        // Any receiver declared inside SettingActivity has it as enclosing class; none may still
        // be registered after destroy.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == SettingActivity.class));
    }

    @Test
    public void forcedReleaseOutsideItsRangeIsOptionalAndCancelQuietsIt() {
        // Marked forced, but its range does not cover the app's version, so the dialog comes up
        // optional, with a cancel button.
        server.seedRelease("1.3.9", "1.0.0", "1.2.9", true, "/web/update");
        AppDriver.launchHome();
        UpdateDialog dialog = updateDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        relaunch();
        AppDriver.settle();
        // The latest dialog is still the cancelled one, which shows no new update dialog was
        // created on the next start.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- home ad and ad links

    @Test
    public void homeAdOpensAdvertisedAlbumAndShowsOnce() {
        Main2Activity home = AppDriver.launchHome();
        // Window focus is what prompts home to show its ad popup.
        home.onWindowFocusChanged(true);
        AdPopupWindow ad = popup(AdPopupWindow.class);
        ad.getContentView().findViewById(R.id.iv_ad_image).performClick();
        assertFalse(ad.isShowing());
        // 102 is the album id the seeded home ad links to.
        assertEquals(102L, AppDriver.follow(home, AlbumDetailActivity.class).getIntent().getLongExtra(UIHelper.KEY_ALBUM_ID, 0));
        home.onWindowFocusChanged(true);
        AppDriver.settle();
        // After the second focus change the latest popup is still the first ad, so the ad was not
        // shown again.
        assertSame(ad, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void bootAdTapOpensItsAlbumThroughHome() {
        AppDriver.launchHome();
        // A second launch after home has already run, which is when the splash shows a boot ad.
        IntroduceActivity again = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        SplashActivity splash = AppDriver.follow(again, SplashActivity.class);
        // The skip button being visible is the sign the boot ad is on screen and can be tapped.
        AppDriver.idleUntil("boot ad", () -> AppDriver.shown(splash.findViewById(R.id.tv_skip)));
        splash.findViewById(R.id.adLayout).performClick();
        Main2Activity home = AppDriver.follow(splash, Main2Activity.class);
        // The splash passes the ad's link to home, which opens album 101, the boot ad's target.
        assertEquals(101L, AppDriver.follow(home, AlbumDetailActivity.class).getIntent().getLongExtra(UIHelper.KEY_ALBUM_ID, 0));
    }

    @Test
    public void storeLinkAsksGuestToLogInThenOpensVipPage() {
        AppDriver.launchHome();
        // As a guest, the "store" link shows the login popup instead of the VIP page.
        Main2Activity home = homeWithLink("store");
        signIn(home, popup(LoginPopupWindow.class), "13900000401");
        AppDriver.follow(homeWithLink("store"), VipWebViewActivity.class);
    }

    @Test
    public void trackAndPageLinksPlayTheTrackAndOpenThePage() {
        AppDriver.launchHome();
        AppDriver.follow(homeWithLink("track://10101"), PlayerActivity.class);
        assertEquals("夜色温柔", OnlinePlayer.getInstance().getPlayingMusic().getName());
        String page = server.getBaseUrl() + "/web/news/1";
        MagazineWebViewActivity web = AppDriver.follow(homeWithLink("url://" + page), MagazineWebViewActivity.class);
        assertEquals(page, web.getIntent().getStringExtra(UIHelper.WEB_VIEW_URL));
    }

    // ---------------------------------------------------------------- silent re-login

    @Test
    public void loginBroadcastAsksForLoginAndNextStartRenewsIt() {
        Main2Activity home = AppDriver.launchHome();
        tapBanner(home, "vipPay");
        signIn(home, popup(LoginPopupWindow.class), "13900000501");
        // Account saved by the sign-in; the silent re-login on the next start must leave it
        // unchanged.
        String account = DataManager.getInstance().getString("accountno", "");
        // Cleared so the wait below only matches a login-success broadcast sent during the
        // relaunch.
        shadowOf(app()).clearBroadcastIntents();
        relaunch();
        AppDriver.idleUntil("login renewed", () -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lannero.music.login.success".equals(i.getAction())));
        assertEquals(account, DataManager.getInstance().getString("accountno", ""));
    }

    @Test
    public void startWithAccountTheServerDoesNotKnowToastsFailure() {
        Main2Activity home = AppDriver.launchHome();
        tapBanner(home, "charge");
        signIn(home, popup(LoginPopupWindow.class), "13900000502");
        // Port 0 lets the new server take any free port; it knows no accounts, so the stored login
        // cannot be renewed there.
        BackendServer other = BackendServer.start(0);
        try {
            HttpHelper.setServerUrl(other.getBaseUrl());
            relaunch();
            AppDriver.toastShown("登录失败，请重试");
        } finally {
            // Stopped even if the toast never shows; tearDown points HttpHelper back at the main
            // server.
            other.stop();
        }
    }

    // ---------------------------------------------------------------- grey theme

    @Test
    public void greyFlagGreysHomeUntilTheServerCanNotSayIt() {
        server.seedGrey(true);
        // The flag has not been fetched yet, so the first launch does not get the hardware layer
        // used for greying.
        assertNotEquals(View.LAYER_TYPE_HARDWARE, AppDriver.launchHome().getWindow().getDecorView().getLayerType());
        runService(BusinessService.class);
        // The default false here means the wait only ends once BusinessService has stored true.
        AppDriver.idleUntil("grey flag", () -> DataManager.getInstance().getBoolean("GraySheme", false));
        assertEquals(View.LAYER_TYPE_HARDWARE, relaunch().getWindow().getDecorView().getLayerType());

        // Port 1 on the local host accepts nothing, so the grey request fails.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        runService(BusinessService.class);
        // Default true here means a missing key would not end the wait; only a stored false clears
        // it.
        AppDriver.idleUntil("flag cleared", () -> !DataManager.getInstance().getBoolean("GraySheme", true));
    }

    // ---------------------------------------------------------------- basic mode

    @Test
    public void declinedPrivacyListsPackPlaysTrackAndAgreeingLeadsHome() {
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // Building the intro screen shows the privacy dialog; declining it is what leads into
        // basic mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_no).performClick();
        ViewPager slider = intro.findViewById(R.id.viewpager);
        AppDriver.idleUntil("intro page", () -> slider.getChildCount() > 0);
        slider.getChildAt(0).performClick();
        BasicModeActivity basic = AppDriver.follow(intro, BasicModeActivity.class);
        RecyclerView list = basic.findViewById(R.id.dataInfo);
        AppDriver.idleUntil("pack tracks", () -> list.getChildCount() > 0);
        assertEquals("深夜电台", ((TextView) basic.findViewById(R.id.title)).getText().toString());
        // The basic-mode pack titled above holds four tracks.
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        row.findViewById(R.id.contentLayout).performClick();
        assertTrue(AppDriver.shown(row.findViewById(R.id.play_swing)));
        // The host's part: a Wi-Fi network and media the player can open.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every source opens as 240000 ms of media, prepared after a 50 ms delay, so the player
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 50));
        // Playback goes through MusicService starts, which the test has to deliver itself.
        servePlayer(() -> OnlinePlayer.getInstance().isPlaying());
        assertEquals("夜色温柔", OnlinePlayer.getInstance().getPlayingMusic().getName());

        // Agreeing stops the online playback and leads home, out of basic mode.
        basic.findViewById(R.id.all_in_one).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_yes).performClick();
        AppDriver.follow(basic, Main2Activity.class);
        servePlayer(() -> !OnlinePlayer.getInstance().isPlaying());
        // Leaving basic mode through the agreement clears this flag.
        assertFalse(AppContext.comeFromBasicMode);
    }

    // ---------------------------------------------------------------- driver steps

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A later start of the app: launcher, splash (boot ad runs out), home. */
    static Main2Activity relaunch() {
        // Starts at the launcher screen again, then follows splash to home, which is how the later
        // tests simulate the app's next start.
        IntroduceActivity again = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        return AppDriver.follow(AppDriver.follow(again, SplashActivity.class), Main2Activity.class);
    }

    /** Home as the splash starts it after a tap on a boot ad with this link. */
    static Main2Activity homeWithLink(String link) {
        // The splash hands a boot ad's link to home in the "comment" extra; this builds home with
        // that extra directly.
        return Robolectric.buildActivity(Main2Activity.class, new Intent(app(), Main2Activity.class).putExtra("comment", link)).setup().get();
    }

    /** Runs the service the app last asked to start, as the system would. */
    static void runService(Class<? extends Service> type) {
        // A start of this type must be queued; starts of other services ahead of it are taken from
        // the queue and dropped.
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // Creates a fresh instance and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Hands each start of the music service to it, as the system would, until the condition holds. */
    static void servePlayer(BooleanSupplier condition) {
        // One service instance is created once and gets every start, so its player state carries
        // over between starts.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        AppDriver.idleUntil("player", () -> {
            // Drains every queued service start on each wait round, passing MusicService ones on
            // and dropping the rest.
            for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(MusicService.class.getName())) {
                    service.withIntent(next).startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        });
    }


    static UpdateDialog updateDialog() {
        // Both checks are needed: an older dismissed update dialog would match by type alone.
        AppDriver.idleUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    static <T extends PopupWindow> T popup(Class<T> type) {
        // Waits until the latest popup is both of the asked type and showing, then returns it cast
        // to that type.
        AppDriver.idleUntil(type.getSimpleName(), () -> type.isInstance(shadowOf(app()).getLatestPopupWindow())
                && shadowOf(app()).getLatestPopupWindow().isShowing());
        return (T) shadowOf(app()).getLatestPopupWindow();
    }

    /** Taps the discover banner's slide of this type. */
    static void tapBanner(Main2Activity home, String type) {
        RecyclerView list = StartJobTest.discoverList(StartJobTest.discover(home));
        // The discover list loads asynchronously; its first row carries the banner.
        AppDriver.idleUntil("banner", () -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.banner) != null);
        Banner banner = list.getChildAt(0).findViewById(R.id.banner);
        int index = 0;
        // Finds the first slide with the given type; a type with no slide runs past the end of the
        // list.
        while (!type.equals(((SliderContent) banner.getImages().get(index)).getType())) {
            index++;
        }
        ((ViewPager) banner.getChildAt(0)).setCurrentItem(index, false);
        // A down and an up at the same point, 10 ms apart, form the tap the banner treats as a
        // click on its current slide.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Signs in from the login popup with the phone's SMS code. */
    void signIn(Main2Activity home, LoginPopupWindow popup, String phone) {
        ((CheckBox) popup.getContentView().findViewById(R.id.check_box)).setChecked(true);
        // The check box is ticked before the phone login button is pressed.
        popup.getContentView().findViewById(R.id.phone_login).performClick();
        MobileSMLoginActivity sms = AppDriver.follow(home, MobileSMLoginActivity.class);
        ((TextView) sms.findViewById(R.id.edt_mobile_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        // The server records the code it sends for the phone; it is typed in once known.
        AppDriver.idleUntil("sms code", () -> server.lastSmsCode(phone) != null);
        ((TextView) sms.findViewById(R.id.edt_identifying_code)).setText(server.lastSmsCode(phone));
        sms.findViewById(R.id.btn_login).performClick();
        // The SMS screen finishes when the login succeeds, which ends the sign-in.
        AppDriver.idleUntil("signed in", sms::isFinishing);
    }
}
