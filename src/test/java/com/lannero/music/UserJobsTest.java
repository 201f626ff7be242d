/*
 * Tests the app's user features under Robolectric: SMS login and logout, the profile, nickname and
 * avatar edits, account settings with account cancellation, user playlists, and adding songs to
 * playlists. Most steps are shared static helpers, such as signIn, newSmsCode, open, returnResult,
 * row and pickPhoto, which PlayerJobsTest calls too. SMS codes are read from the backend server
 * held in the server field, and toasts are matched through a read position kept in toasts and
 * toastsRead, so each assertToast consumes the toast it found. Gallery answers the photo pick with
 * a PNG written to a temporary file.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.MusicsFragment;
import com.lannero.music.ui.activity.AccountDataActivity;
import com.lannero.music.ui.activity.AccountSettingActivity;
import com.lannero.music.ui.activity.AddMusicToPlaylistActivity;
import com.lannero.music.ui.activity.AddPlayListActivity;
import com.lannero.music.ui.activity.AddToPlayListActivity;
import com.lannero.music.ui.activity.CancleAccountActivity;
import com.lannero.music.ui.activity.ChangeNickNameActivity;
import com.lannero.music.ui.activity.EditInfoActivity;
import com.lannero.music.ui.activity.EditPlaylistSummaryActivity;
import com.lannero.music.ui.activity.EditPlaylistSummaryDetailActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.PlaylistDetailActivity;
import com.lannero.music.ui.activity.PrivavySetting;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.SearchActivity;
import com.lannero.music.ui.activity.SettingActivity;
import com.lannero.music.ui.activity.UserDataActivity;
import com.lannero.music.ui.activity.UserPlaylistActivity;
import com.lannero.music.ui.activity.WebUrlActivity;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;

import org.junit.After;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.BackendServer;
import backend.Seeds;

import static com.lannero.music.AppDriver.backend;
import static com.lannero.music.AppDriver.follow;
import static com.lannero.music.AppDriver.idleUntil;
import static com.lannero.music.AppDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User jobs: login, profile, account, user playlists, adding songs to playlists. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    /**
     * Set on the first call to server() and reused by later calls in the same JVM.
     */
    private static BackendServer server;
    /**
     * The shown-toast list last scanned; a different list object resets the read position.
     */
    private static List<Toast> toasts;
    /**
     * Index of the first toast in toasts that assertToast has not yet consumed.
     */
    private static int toastsRead;

    /** A phone number no other test has used (accounts live as long as the backend stand-in). */
    public static String newPhone() {
        // "139" plus eight digits from the microsecond clock modulo 100000000; for example
        // nanoTime 123456789012345 gives 123456789012, then 56789012, so "13956789012", 11 digits
        // in all.
        return String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /**
     * Reusable sign-in: opens the profile from the home avatar, taps the login placeholder, ticks
     * the agreement in the login popup, picks phone login and drives the SMS screen.
     */
    public static ProfileActivity signIn(Main2Activity home, String phone) {
        // The profile opens from the home avatar, and the login screen from the profile.
        ProfileActivity profile = openProfile(home);
        smsLogin(phoneLogin(profile), phone);
        // Login is done once the profile shows a nickname.
        idleUntil("profile nickname", () -> shown(profile.findViewById(R.id.nickname)));
        return profile;
    }

    /** Drives the SMS login screen: phone, get code, the code the backend issued, login. */
    public static void smsLogin(ActivityController<MobileSMLoginActivity> screen, String phone) {
        // The code typed is the one the backend issued after the get-code tap.
        MobileSMLoginActivity login = screen.get();
        type(login, R.id.edt_mobile_num, phone);
        type(login, R.id.edt_identifying_code, newSmsCode(phone, login.findViewById(R.id.btn_get_code)));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself on success.
        idleUntil("login screen closed", login::isFinishing);
        // The controller drives the finished login screen through pause, stop and destroy.
        screen.pause().stop().destroy();
    }

    /** Taps a get-code button and answers the code the backend issues for the phone. */
    public static String newSmsCode(String phone, View getCode) {
        // The code already on record for the phone, if any, is read first, so a repeat request
        // waits for a newer, different code.
        String before = server().lastSmsCode(phone);
        getCode.performClick();
        // The wait ends only when the backend holds a code for this phone that differs from the
        // earlier one.
        idleUntil("SMS code", () -> server().lastSmsCode(phone) != null && !server().lastSmsCode(phone).equals(before));
        return server().lastSmsCode(phone);
    }

    /** The backend stand-in, without AppDriver.backend()'s reset (which drops the app's requests on their way). */
    static BackendServer server() {
        if (server == null) {
            // Takes the server AppDriver.backend() returns, on the first call only.
            server = backend();
        }
        return server;
    }

    /** Taps the profile's login placeholder, ticks the agreement and picks phone login. */
    static ActivityController<MobileSMLoginActivity> phoneLogin(ProfileActivity profile) {
        // The circle avatar is the login placeholder for a guest.
        profile.findViewById(R.id.circleview).performClick();
        // The agreement box must be ticked first, or phone login only shows a toast.
        popup().getContentView().findViewById(R.id.check_box).performClick();
        popup().getContentView().findViewById(R.id.phone_login).performClick();
        // open() keeps the login screen's controller for smsLogin to destroy.
        return open(profile, MobileSMLoginActivity.class);
    }

    static ProfileActivity openProfile(Main2Activity home) {
        // The avatar on the home screen opens the profile.
        home.findViewById(R.id.iv_user_face).performClick();
        return follow(home, ProfileActivity.class);
    }

    public static PopupWindow popup() {
        // The last popup window the application showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a toast with the text among those shown after the last one waited for. */
    public static void assertToast(String text) {
        // The shown-toast list is fetched again on each check.
        idleUntil("toast " + text, () -> {
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // A different list object means a new list, so reading starts again from index 0.
            if (shown != toasts) {
                toasts = shown;
                toastsRead = 0;
            }
            // Only toasts after the last match are searched, so a second wait for the same text
            // needs a second toast.
            for (int i = toastsRead; i < shown.size(); i++) {
                // The toast's text is read from its shadow's text field by reflection.
                if (text.equals(ReflectionHelpers.getField(shadowOf(shown.get(i)), "text"))) {
                    // Marks this toast and all toasts before it as read.
                    toastsRead = i + 1;
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Sets the text directly on the EditText; no key events are sent.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The text of a TextView found under the given view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Looks under the screen's decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a preference row of the settings list the screen shows. */
    static void clickPreference(Activity screen, String key) {
        // The settings screens list their preferences in android.R.id.list.
        ListView list = screen.findViewById(android.R.id.list);
        // Waits until that list exists and has an adapter.
        idleUntil("preference list", () -> list != null && list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The preference is found by its key, not by its position in the list.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks with a null view, using the index as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no preference has the key.
        throw new AssertionError("no preference " + key);
    }

    /** Like AppDriver.follow, but keeps the started screen's controller to bring it back later. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] next = new Intent[1];
        idleUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The started screen must be of the expected class.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, and the controller is
        // returned for later lifecycle calls.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own starting intent tells the caller's shadow which result request
        // is answered, together with the finished screen's result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The caller's lifecycle while a screen it started for a result ran and finished. */
    static void backTo(ActivityController<?> caller, Activity finished) {
        // The caller is paused and stopped as if covered by the other screen.
        caller.pause().stop();
        // The result reaches the caller before it restarts and resumes, the order Android uses.
        returnResult(caller.get(), finished);
        caller.restart().resume();
    }

    /** Scrolls to the row at the adapter position and answers its view. */
    static View row(RecyclerView list, int position) {
        // Scrolls first, since a row off screen has no view holder.
        list.scrollToPosition(position);
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Fills in the new-playlist screen the host started and waits until it closes. */
    static AddPlayListActivity createPlaylist(Activity host, String name) {
        // The new-playlist screen must be the next one the host started.
        AddPlayListActivity add = follow(host, AddPlayListActivity.class);
        type(add, R.id.edt_playlist_name, name);
        add.findViewById(R.id.tv_finish).performClick();
        // The screen finishes once the create request has succeeded.
        idleUntil("playlist " + name + " created", add::isFinishing);
        // The finished screen is returned so the caller can pass its result back.
        return add;
    }

    /** Signs in, creates a playlist from the profile and opens it from the profile's strip. */
    static PlaylistDetailActivity newPlaylist(Main2Activity home, String name) {
        // Signs in a fresh phone, so the account starts with no playlists.
        ProfileActivity profile = signIn(home, newPhone());
        profile.findViewById(R.id.rl_add_playlist).performClick();
        // Passes the create result back to the profile so its strip reloads.
        returnResult(profile, createPlaylist(profile, name));
        // Row 0 of the profile's strip is the new playlist.
        row(profile.findViewById(R.id.rv_playlist), 0).performClick();
        PlaylistDetailActivity detail = follow(profile, PlaylistDetailActivity.class);
        // An empty playlist shows its add-songs view.
        idleUntil("empty playlist", () -> shown(detail.findViewById(R.id.ID_AddMusic)));
        return detail;
    }

    static RecyclerView rows(PlaylistDetailActivity detail) {
        // The detail list is a pull-zoom view; its inner RecyclerView holds the rows.
        return ((PullZoomRecyclerView) detail.findViewById(android.R.id.list)).getRecyclerView();
    }

    /** The playlist's songs: its rows less the header, introduction, multi-choice bar and footer. */
    static int songCount(PlaylistDetailActivity detail) {
        // For example 5 adapter items less these 4 rows gives 1 song.
        return rows(detail).getAdapter().getItemCount() - 4;
    }

    /** Opens the playlist's "more" menu and taps one of its items. */
    static void playlistMenu(PlaylistDetailActivity detail, int item) {
        // Waits until the menu icon exists before clicking it.
        idleUntil("menu", () -> detail.findViewById(R.id.icon_more) != null);
        detail.findViewById(R.id.icon_more).performClick();
        // The clicked item comes from the menu's popup.
        popup().getContentView().findViewById(item).performClick();
    }

    /** From the add-songs screen the host started, searches songs in "add to playlist" mode. */
    static ListView searchSongsToAdd(Activity host, String keyword) {
        // The add-songs screen opens search on a tap of its search layout.
        AddMusicToPlaylistActivity add = follow(host, AddMusicToPlaylistActivity.class);
        add.findViewById(R.id.layout_search).performClick();
        SearchActivity search = follow(add, SearchActivity.class);
        type(search, R.id.search_textview, keyword);
        // The keyword is typed, then the search button is tapped.
        search.findViewById(R.id.search_image).performClick();
        ListView[] songs = new ListView[1];
        // Waits for a MusicsFragment whose list shows more than one child; callers then take child
        // 0.
        idleUntil("songs found", () -> search.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MusicsFragment
                && f.getView() != null && (songs[0] = f.getView().findViewById(android.R.id.list)).getChildCount() > 1));
        return songs[0];
    }

    /** The device's media store as a gallery pick sees it: every picture is the one photo file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickPhoto before each pick; every query answers this file.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            // Nothing to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query, whatever its arguments, answers one row with the DATA column set to the
            // photo's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Each uri is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting stores nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is ever updated.
            return 0;
        }
    }

    /** Taps the picture button twice (storage permission, then the gallery) and picks a photo there. */
    static void pickPhoto(Activity screen, int button) throws IOException {
        // The first tap is expected to grant storage permission, shown by a toast.
        screen.findViewById(button).performClick();
        assertToast("获取存储权限成功");
        // The second tap opens the gallery with a GET_CONTENT request.
        screen.findViewById(button).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 64 by 64 PNG file is written so the picked path can be read as an image.
        Gallery.photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The pick result names image 1; Gallery answers its path for any uri.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @After
    public void endTest() {
        // Ends the app work the test started.
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- login, log out

    @Test
    public void smsLoginShowsProfileWithPhoneAsNickname() {
        // A fresh number logs in and becomes the account's nickname.
        String phone = newPhone();
        ProfileActivity profile = signIn(AppDriver.launchHome(), phone);
        assertTrue(DataManager.getInstance().getHasLogin());
        assertEquals(phone, text(profile, R.id.nickname));
        // After login the profile hides the login placeholder image.
        assertFalse(shown(profile.findViewById(R.id.login_img)));
        // The progress dialog shown during login must be closed.
        assertFalse("login progress closed", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guestGatePopsLoginThatNeedsAgreementAndWeChatApp() {
        // Without a sign-in the profile shows the login placeholder.
        ProfileActivity profile = openProfile(AppDriver.launchHome());
        assertTrue(shown(profile.findViewById(R.id.login_img)));
        // The wallet row is gated for a guest, so the login popup opens.
        profile.findViewById(R.id.cl_wallet).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.phone_login).performClick();
        // Phone login without the agreement box only shows a toast and starts no screen.
        assertToast("请先勾选同意《HiFi音乐专业版隐私政策》《服务协议》");
        assertNull(shadowOf(profile).getNextStartedActivity());

        // With the box ticked, the WeChat option closes the popup and shows a toast, since no
        // WeChat app is installed.
        popup.getContentView().findViewById(R.id.check_box).performClick();
        popup.getContentView().findViewById(R.id.weixin_login_1).performClick();
        assertToast("未安装微信...");
        assertFalse(popup.isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void smsLoginRefusesShortPhoneAndWrongCode() {
        // Drives the login screen without finishing a login.
        ActivityController<MobileSMLoginActivity> screen = phoneLogin(openProfile(AppDriver.launchHome()));
        MobileSMLoginActivity login = screen.get();
        String phone = newPhone();
        // Dropping the first digit leaves ten digits, which the get-code step refuses.
        type(login, R.id.edt_mobile_num, phone.substring(1));
        login.findViewById(R.id.btn_get_code).performClick();
        assertToast("手机号码长度不对");

        type(login, R.id.edt_mobile_num, phone);
        // A proper code is fetched, then a different one is typed.
        String code = newSmsCode(phone, login.findViewById(R.id.btn_get_code));
        // One more than the issued code modulo 1000000, padded to six digits; for example "999999"
        // becomes "000000", so it never equals the issued code.
        type(login, R.id.edt_identifying_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        login.findViewById(R.id.btn_login).performClick();
        assertToast("验证码不正确，请重试");
        // A wrong code keeps the login screen open and the user logged out.
        assertFalse(login.isFinishing());
        assertFalse(DataManager.getInstance().getHasLogin());
        // The login screen is torn down here, since it never finished on its own.
        screen.pause().stop().destroy();
    }

    @Test
    public void logoutFromSettingsLeavesAGuestProfile() {
        Main2Activity home = AppDriver.launchHome();
        ProfileActivity profile = signIn(home, newPhone());
        // Settings open from the profile's menu item.
        shadowOf(profile).clickMenuItem(R.id.action_setting);
        SettingActivity settings = follow(profile, SettingActivity.class);
        assertTrue(shown(settings.findViewById(R.id.ll_logout)));
        // Logging out clears the stored login flag at once.
        settings.findViewById(R.id.ll_logout).performClick();
        assertFalse(DataManager.getInstance().getHasLogin());
        // A newly opened profile shows the guest placeholder again.
        assertTrue(shown(openProfile(home).findViewById(R.id.login_img)));
    }

    // ---------------------------------------------------------------- profile

    @Test
    public void profileShowsVipDaysAndBoughtAlbumsOnceTheAccountHasThem() {
        Main2Activity home = AppDriver.launchHome();
        ProfileActivity plain = signIn(home, newPhone());
        // A new account shows the open-VIP button and no bought-albums section.
        idleUntil("open-VIP button", () -> shown(plain.findViewById(R.id.iv_vip)));
        assertFalse(shown(plain.findViewById(R.id.ll_bought_record)));

        // The account number the app stored at login is the key for the seeds.
        String account = DataManager.getInstance().getAccountno();
        // 10 VIP days and a purchase of album 102 are seeded on the backend for this account.
        Seeds.vip(server(), account, 10);
        Seeds.purchase(server(), account, 102);
        // A newly opened profile reloads the account's VIP and purchase data.
        ProfileActivity profile = openProfile(home);
        idleUntil("VIP days", () -> "VIP还剩10天".equals(text(profile, R.id.tv_vip_left_day)));
        idleUntil("bought count", () -> "1".equals(text(profile, R.id.tv_bought_count)));
        assertTrue(shown(profile.findViewById(R.id.iv_is_vip)));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rv_bought)).getAdapter().getItemCount());
        // The VIP state is also stored in the app's data as isVip.
        assertTrue(DataManager.getInstance().getBoolean("isVip", false));
    }

    // ---------------------------------------------------------------- nickname and avatar

    @Test
    public void nicknameChangeIsRefusedWhenBlankOrLongAndShownWhenSaved() {
        Main2Activity home = AppDriver.launchHome();
        ProfileActivity profile = signIn(home, newPhone());
        // Edit info, then its nickname row, opens the change screen.
        profile.findViewById(R.id.cl_edit_info).performClick();
        EditInfoActivity edit = follow(profile, EditInfoActivity.class);
        edit.findViewById(R.id.ll_nickname).performClick();
        ChangeNickNameActivity change = follow(edit, ChangeNickNameActivity.class);

        // Two spaces count as blank and are refused.
        type(change, R.id.edt_nickname, "  ");
        shadowOf(change).clickMenuItem(R.id.action_save);
        assertToast("用户名不能为空");
        // 26 characters, beyond the 1 to 20 the app allows.
        type(change, R.id.edt_nickname, "这是一个超过二十个字的昵称这是一个超过二十个字的昵称");
        shadowOf(change).clickMenuItem(R.id.action_save);
        assertToast("昵称需为1到20个字");
        // Refused names keep the change screen open.
        assertFalse(change.isFinishing());

        type(change, R.id.edt_nickname, "夜听者");
        shadowOf(change).clickMenuItem(R.id.action_save);
        // A valid name is saved and closes the screen.
        idleUntil("nickname saved", change::isFinishing);
        // A newly opened profile shows the saved name.
        assertEquals("夜听者", text(openProfile(home), R.id.nickname));
    }

    @Test
    public void avatarPickedInTheGalleryIsUploaded() throws IOException {
        ProfileActivity profile = signIn(AppDriver.launchHome(), newPhone());
        profile.findViewById(R.id.cl_edit_info).performClick();
        EditInfoActivity edit = follow(profile, EditInfoActivity.class);
        // The photo picked through Gallery is uploaded as the new avatar.
        pickPhoto(edit, R.id.ll_headimg);
        assertToast("上传成功");
        // The stored avatar address points at the backend server the test uses.
        assertTrue(DataManager.getInstance().getString("headimgurl", "").startsWith(server().getBaseUrl()));
    }

    // ---------------------------------------------------------------- account settings

    @Test
    public void accountSettingsShowDataAndPrivacyThenCancelAccountBySmsCode() {
        Main2Activity home = AppDriver.launchHome();
        String phone = newPhone();
        ProfileActivity profile = signIn(home, phone);
        // Kept to check the cancel screen and the new account later.
        String account = DataManager.getInstance().getAccountno();
        shadowOf(profile).clickMenuItem(R.id.action_setting);
        SettingActivity settings = follow(profile, SettingActivity.class);
        // Account settings open from the accountSetting_option preference.
        clickPreference(settings, "accountSetting_option");
        AccountSettingActivity accountSettings = follow(settings, AccountSettingActivity.class);

        clickPreference(accountSettings, "Personal_option");
        AccountDataActivity data = follow(accountSettings, AccountDataActivity.class);
        data.findViewById(R.id.userDetail).performClick();
        RecyclerView personal = follow(data, UserDataActivity.class).findViewById(R.id.dataInfo);
        // The personal data list shows 2 items.
        assertEquals(2, personal.getAdapter().getItemCount());

        clickPreference(accountSettings, "Privacy_policy_option");
        // The privacy policy entry opens a web screen whose url contains "privacy".
        assertTrue(follow(accountSettings, WebUrlActivity.class).getIntent().getStringExtra("url").contains("privacy"));
        clickPreference(accountSettings, "Privacy_setting_option");
        PrivavySetting privacySettings = follow(accountSettings, PrivavySetting.class);
        privacySettings.findViewById(R.id.tv_privacy_policy).performClick();
        assertTrue(follow(privacySettings, WebUrlActivity.class).getIntent().getStringExtra("url").contains("privacy"));
        // The back button finishes the privacy settings screen.
        privacySettings.findViewById(R.id.toolbar_back).performClick();
        assertTrue(privacySettings.isFinishing());

        clickPreference(accountSettings, "cancleAccount_option");
        // open() keeps the cancel screen's controller so it can be destroyed afterwards.
        ActivityController<CancleAccountActivity> cancelScreen = open(accountSettings, CancleAccountActivity.class);
        CancleAccountActivity cancel = cancelScreen.get();
        // The cancel screen shows the signed-in account number.
        assertEquals(account, text(cancel, R.id.ID_userID));
        String code = newSmsCode(phone, cancel.findViewById(R.id.ID_btn_get_code));
        // A code one off from the issued one, as in the login test, must be refused first.
        type(cancel, R.id.ID_edit_identifying_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        cancel.findViewById(R.id.ID_btn_cancleAccount).performClick();
        assertToast("验证码错误");
        type(cancel, R.id.ID_edit_identifying_code, code);
        // The issued code then cancels the account.
        cancel.findViewById(R.id.ID_btn_cancleAccount).performClick();
        assertToast("注销成功");
        idleUntil("account cancelled", cancel::isFinishing);
        cancelScreen.pause().stop().destroy();
        // Cancelling logs the user out.
        assertFalse(DataManager.getInstance().getHasLogin());

        // The phone now signs up afresh, as a new account.
        signIn(home, phone);
        // Signing in with the same phone gives a different account number.
        assertNotEquals(account, DataManager.getInstance().getAccountno());
    }

    // ---------------------------------------------------------------- user playlists

    @Test
    public void createdPlaylistShowsOnProfileAndInMyPlaylists() {
        ProfileActivity profile = signIn(AppDriver.launchHome(), newPhone());
        // The add-playlist view shows while the account has no playlists.
        assertTrue(shown(profile.findViewById(R.id.rl_add_playlist)));
        profile.findViewById(R.id.rl_add_playlist).performClick();
        // Passes the create result back so the profile reloads its strip.
        returnResult(profile, createPlaylist(profile, "夜里听的歌"));
        idleUntil("playlist strip", () -> "1".equals(text(profile, R.id.tv_playlist_count)));
        // With one playlist the profile hides the add view and the count reads 1.
        assertFalse(shown(profile.findViewById(R.id.rl_add_playlist)));

        profile.findViewById(R.id.ll_more_play_list).performClick();
        UserPlaylistActivity mine = follow(profile, UserPlaylistActivity.class);
        // In the full list the first playlist is at adapter position 1.
        View first = row(mine.findViewById(R.id.rv_playlist), 1);
        assertEquals("夜里听的歌", text(first, R.id.tv_playlist_name));
        first.performClick();
        PlaylistDetailActivity detail = follow(mine, PlaylistDetailActivity.class);
        // A new playlist is empty, so its detail offers to add songs.
        idleUntil("empty playlist offers to add songs", () -> shown(detail.findViewById(R.id.ID_AddMusic)));
    }

    @Test
    public void playlistNameTooLongOrTakenIsRefused() {
        ProfileActivity profile = signIn(AppDriver.launchHome(), newPhone());
        profile.findViewById(R.id.rl_add_playlist).performClick();
        // The first playlist gives the name that is reused below.
        createPlaylist(profile, "第一");
        profile.findViewById(R.id.ll_more_play_list).performClick();
        UserPlaylistActivity mine = follow(profile, UserPlaylistActivity.class);
        mine.findViewById(R.id.iv_add_playlist).performClick();
        AddPlayListActivity add = follow(mine, AddPlayListActivity.class);
        // 14 characters; the counter reads 14/13 against a limit of 13.
        type(add, R.id.edt_playlist_name, "一二三四五六七八九十一二三四");
        assertEquals("14/13", text(add, R.id.tv_text_count));
        add.findViewById(R.id.tv_finish).performClick();
        // The too-long name is refused by a toast.
        assertToast("歌单名字不能多于13个字");
        type(add, R.id.edt_playlist_name, "第一");
        // A name already used makes creation fail on the server side.
        add.findViewById(R.id.tv_finish).performClick();
        assertToast("创建歌单失败");
        // A failed creation keeps the screen open.
        assertFalse(add.isFinishing());
    }

    @Test
    public void renameIntroduceAndCoverFromThePlaylistMenu() throws IOException {
        PlaylistDetailActivity detail = newPlaylist(AppDriver.launchHome(), "旧名字");
        // The edit item of the playlist menu opens the summary screen.
        playlistMenu(detail, R.id.edit_layout);
        EditPlaylistSummaryActivity edit = follow(detail, EditPlaylistSummaryActivity.class);
        assertEquals("旧名字", text(edit, R.id.ID_playlistName));

        edit.findViewById(R.id.ly_playlistName).performClick();
        // The name row opens the detail editor; its result is handed back by hand.
        EditPlaylistSummaryDetailActivity name = follow(edit, EditPlaylistSummaryDetailActivity.class);
        type(name, R.id.ID_content, "新名字");
        name.findViewById(R.id.ID_submit).performClick();
        returnResult(edit, name);
        assertToast("更新歌单名字成功");
        assertEquals("新名字", text(edit, R.id.ID_playlistName));

        edit.findViewById(R.id.ID_introduction_content).performClick();
        // The introduction row opens the same editor with a different field.
        EditPlaylistSummaryDetailActivity intro = follow(edit, EditPlaylistSummaryDetailActivity.class);
        type(intro, R.id.ID_IntroContent, "深夜循环");
        intro.findViewById(R.id.ID_submit).performClick();
        returnResult(edit, intro);
        // Both the introduction and the cover show the same success text, so the second wait needs
        // a second toast.
        assertToast("更新成功");
        pickPhoto(edit, R.id.ly_playlistCover);
        assertToast("更新成功");

        // Going back reloads the detail: row 1 shows the new introduction, row 0 the new name.
        edit.findViewById(R.id.toolbar_back).performClick();
        idleUntil("playlist reloaded", () -> "深夜循环".equals(text(row(rows(detail), 1), R.id.introductions)));
        assertEquals("新名字", text(row(rows(detail), 0), R.id.album_name));
    }

    @Test
    public void deleteOneFromItsMenuAndSeveralByMultiChoice() {
        Main2Activity home = AppDriver.launchHome();
        PlaylistDetailActivity detail = newPlaylist(home, "要删的");
        // The delete item removes the playlist and closes its screen.
        playlistMenu(detail, R.id.delete_layout);
        assertToast("歌单删除成功");
        idleUntil("playlist closed", detail::isFinishing);

        ProfileActivity profile = openProfile(home);
        // With no playlists left, the profile shows its add view again.
        idleUntil("no playlists", () -> shown(profile.findViewById(R.id.rl_add_playlist)));
        profile.findViewById(R.id.ll_more_play_list).performClick();
        UserPlaylistActivity mine = follow(profile, UserPlaylistActivity.class);
        for (String name : new String[]{"甲", "乙", "丙"}) {
            mine.findViewById(R.id.iv_add_playlist).performClick();
            // Three playlists are created from the full list screen.
            createPlaylist(mine, name);
        }
        profile.findViewById(R.id.ll_more_play_list).performClick();
        // The list is opened anew so it loads all three.
        RecyclerView list = follow(profile, UserPlaylistActivity.class).findViewById(R.id.rv_playlist);
        // Row 0 turns on multi-choice; the boxes of rows 1 and 3 are ticked, then deleted.
        row(list, 0).findViewById(R.id.ll_mul_choice).performClick();
        row(list, 1).findViewById(R.id.check_box).performClick();
        row(list, 3).findViewById(R.id.check_box).performClick();
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        // Two adapter items stay, and row 1 holds the one playlist not ticked.
        idleUntil("two deleted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("乙", text(row(list, 1), R.id.tv_playlist_name));
    }

    // ---------------------------------------------------------------- add songs to a playlist

    @Test
    public void songsFoundInAddModeAreAddedAndA24BitOneNeedsBuying() {
        PlaylistDetailActivity detail = newPlaylist(AppDriver.launchHome(), "收集");
        detail.findViewById(R.id.ID_AddMusic).performClick();
        // The first found song is added through its control area.
        searchSongsToAdd(detail, "路灯下").getChildAt(0).findViewById(R.id.ll_ctrl).performClick();
        idleUntil("song in the playlist", () -> songCount(detail) == 1);
        // With one song, the add-songs view is gone.
        assertFalse(shown(detail.findViewById(R.id.ID_AddMusic)));

        // More songs are added through the menu's add item.
        playlistMenu(detail, R.id.add_layout);
        View hiRes = searchSongsToAdd(detail, "平沙落雁").getChildAt(0).findViewById(R.id.ll_ctrl);
        hiRes.performClick();
        // The 24-bit song cannot be added before it is bought.
        assertToast("添加失败,24bit歌曲请先购买再添加歌单");
        // Seeding the purchase of album 102 lets the same tap succeed.
        Seeds.purchase(server(), DataManager.getInstance().getAccountno(), 102);
        hiRes.performClick();
        idleUntil("bought song in the playlist", () -> songCount(detail) == 2);
    }

    /** Open and play a user playlist, then from the player add the playing song to a playlist made on the spot. */
    @Test
    public void playlistSongPlaysAndThePlayingSongGoesIntoANewPlaylist() {
        // The host: on WiFi, streams of four minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 50));
        // WiFi is reported as connected, so playback starts without asking about mobile data.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        PlaylistDetailActivity detail = newPlaylist(AppDriver.launchHome(), "来源");
        detail.findViewById(R.id.ID_AddMusic).performClick();
        searchSongsToAdd(detail, "路灯下").getChildAt(0).findViewById(R.id.ll_ctrl).performClick();
        // The playlist holds its one song before it is played.
        idleUntil("song in the playlist", () -> songCount(detail) == 1);
        // Row 3 is the first song, after the three rows before it.
        row(rows(detail), 3).performClick();
        PlayerActivity player = follow(detail, PlayerActivity.class);
        // This test builds its own service and feeds it the app's start intents in the loop below.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // Each check first runs any pending MusicService starts, then reads the play state.
        idleUntil("playing", () -> {
            // Hands the app's starts of the music service to it, as the system would.
            for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (start.getComponent().getClassName().equals(MusicService.class.getName())) {
                    service.withIntent(start).startCommand(0, 1);
                }
            }
            return OnlinePlayer.getInstance().isPlaying();
        });
        // The playing track is the added song, id 10102.
        assertEquals(10102L, OnlinePlayer.getInstance().getPlayingMusic().getId().longValue());
        // On mobile data a tap on the song waits for the user's leave.
        PlaybackJobsTest.network(ConnectivityManager.TYPE_MOBILE);
        // A tap on the song on mobile data shows a dialog asking about mobile playback instead of
        // playing.
        row(rows(detail), 3).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog must contain that question; its negative button is then clicked.
        assertNotNull(CollectionJobsTest.withText(ask.getWindow().getDecorView(), "是否打开2G/3G/4G播放开关"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The player's playlist button opens the picker, kept with its controller.
        player.findViewById(R.id.iv_fm_playlist).performClick();
        ActivityController<AddToPlayListActivity> picker = open(player, AddToPlayListActivity.class);
        picker.get().findViewById(R.id.iv_add_playlist).performClick();
        // backTo pauses and stops the picker, hands it the create result and resumes it.
        backTo(picker, createPlaylist(picker.get(), "收藏夹"));
        RecyclerView lists = picker.get().findViewById(R.id.rv_playlist);
        // The picker then lists the new playlist in row 2, three items in all.
        idleUntil("new playlist listed", () -> lists.getAdapter().getItemCount() == 3);
        assertEquals("收藏夹", text(row(lists, 2), R.id.tv_playlist_name));
        row(lists, 2).performClick();
        // Picking it adds the playing song and closes the picker.
        assertToast("添加成功");
        idleUntil("picker closed", picker.get()::isFinishing);
        // The service this test built is destroyed here, since endTest does not.
        service.destroy();
    }
}
