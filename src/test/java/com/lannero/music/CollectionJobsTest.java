/*
 * Robolectric tests that drive the app's real screens to check collections, the subject-pack list,
 * the channel page and album comments. Collections are checked both for a guest, who collects into
 * the local DBManager tables, and for a signed-in user, whose collections go to the backend. Each
 * test gets a fresh BackendServer in setUp and starts from the home screen through AppDriver. It
 * acts by clicks and waits for asynchronous answers with AppDriver.idleUntil rather than fixed
 * sleeps. The static helpers at the end are shared steps: opening an album from the discover list,
 * liking a track on the player, signing in with the SMS code read back from the backend, and
 * searching view trees by exact text.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.ChannelActivity;
import com.lannero.music.ui.activity.CollectedMusicsActivity;
import com.lannero.music.ui.activity.CommentActivity;
import com.lannero.music.ui.activity.HotCommentActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.SubjectListActivity;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.util.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections, subject packs, channel page, album comments. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {
    /**
     * Titles and texts must equal what the backend serves exactly, because withText and find match
     * with equals, not contains.
     */
    static final String BACH = "巴赫：无伴奏大提琴组曲";
    static final String BACH_TRACK = "第一号组曲：前奏曲";
    static final String HOT = "24bit版本的古琴泛音真的不一样。";
    /**
     * Static so the static login helper can read SMS codes; setUp reassigns it before every test.
     */
    static BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.backend();
    }

    @After
    public void endTest() {
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- collections

    @Test
    public void guestCollectionsStayLocalThenAreUploadedAfterLogin() {
        Main2Activity home = AppDriver.launchHome();
        AlbumDetailActivity album = openAlbum(home, BACH);
        ImageView heart = heart(album);
        // As a guest the heart flips at once, with no wait before the assert, because nothing has
        // to reach the server.
        heart.performClick();
        assertTrue(liked(heart));
        likeFirstTrack(album);
        ProfileActivity profile = profile(home);
        // The guest's local list shows the album under a different title than the server list
        // later does, so this check uses that literal and not BACH.
        View local = collections(profile).findViewById(R.id.pager);
        assertNotNull(withText(local, "Bach: Cello Suites"));
        assertNotNull(withText(local, BACH_TRACK));

        // The avatar tap shows the login popup, which login(Activity, String) picks up as the
        // latest popup window.
        profile.findViewById(R.id.circleview).performClick();
        login(profile, "13912120001");
        // Opening the collections after sign-in starts the upload of local items; its progress
        // dialog is the latest dialog, and its tip text is polled below.
        CollectedMusicsActivity synced = collections(profile);
        Dialog sync = ShadowDialog.getLatestDialog();
        AppDriver.idleUntil("upload", () -> "同步完成".equals(text(sync.findViewById(R.id.tv_tips))));
        // A successful upload empties both local tables, so the rows checked next can only come
        // from the server.
        assertTrue(DBManager.getInstance().getAllAlbums().isEmpty() && DBManager.getInstance().getAllRMusics().isEmpty());
        View pager = synced.findViewById(R.id.pager);
        AppDriver.idleUntil("server collections", () -> withText(pager, BACH) != null && withText(pager, BACH_TRACK) != null);
        tap(withText(pager, BACH));
        AppDriver.follow(synced, AlbumDetailActivity.class);
    }

    @Test
    public void loggedInAlbumCollectionIsKeptOnTheServer() {
        Main2Activity home = AppDriver.launchHome();
        login(home, "13912120002");
        // Signed in, the heart starts unliked and only turns liked once the server answers, hence
        // the wait instead of a direct assert.
        ImageView heart = heart(openAlbum(home, BACH));
        assertFalse(liked(heart));
        heart.performClick();
        AppDriver.idleUntil("collected on the server", () -> liked(heart));
        // A signed-in collection writes nothing to the local album table.
        assertTrue(DBManager.getInstance().getAllAlbums().isEmpty());
        // Reopening the album reloads the heart state, so a liked heart here shows the collection
        // was kept.
        ImageView again = heart(openAlbum(home, BACH));
        assertTrue(liked(again));
        again.performClick();
        AppDriver.idleUntil("removed on the server", () -> !liked(again));
        // A third open shows that the removal was kept too.
        assertFalse(liked(heart(openAlbum(home, BACH))));
    }

    @Test
    public void collectedSongsShuffleAndMultiDeleteOnTheServer() {
        Main2Activity home = AppDriver.launchHome();
        ProfileActivity profile = login(home, "13912120003");
        // Likes the first track of three albums, so the server collection holds three songs.
        for (String album : new String[]{BACH, "夜色温柔", "风的低语"}) {
            likeFirstTrack(openAlbum(home, album));
        }
        CollectedMusicsActivity collections = collections(profile);
        RecyclerView songs = collections.findViewById(R.id.rv_playlist);
        // The header text carries the song count, so finding it also proves all three likes
        // arrived.
        tap(find(songs, "随机播放歌曲（3首）"));
        AppDriver.follow(collections, PlayerActivity.class);
        // The random-play header stores playMode 3 and hands all three songs to the play list.
        assertEquals(3, DataManager.getInstance().getInt("playMode", 0));
        assertEquals(3, PlayListManager.getInstance().getPlayingMusicList().size());

        // Adapter position 0 is not a song row; 1 and 2 are the first two songs. Two rows are not
        // songs, so with one song left the item count is 3.
        deleteSongs(songs, 1, 2);
        AppDriver.idleUntil("one song left", () -> songs.getAdapter().getItemCount() == 3);
        // Leaves multi-choice mode so deleteSongs can enter it again through the multi-choice bar.
        songs.findViewById(R.id.tv_cancel).performClick();
        deleteSongs(songs, 1);
        // Deleting the last song shows the empty-collection hint.
        AppDriver.idleUntil("collection emptied", () -> AppDriver.shown(collections.findViewById(R.id.iv_no_hint)));
    }

    @Test
    public void collectedSongAsksOnMobileDataAndAFailedDeleteEndsItsDialog() {
        Main2Activity home = AppDriver.launchHome();
        ProfileActivity profile = login(home, "13912120008");
        likeFirstTrack(openAlbum(home, BACH));
        RecyclerView songs = collections(profile).findViewById(R.id.rv_playlist);
        // Waits for the liked track to be listed before touching position 1.
        find(songs, BACH_TRACK);
        // Playing the album allowed mobile data; the user turns that off again.
        SettingFragment.setAllowMobilePlay(songs.getContext(), false);
        // Shadow connectivity now reports mobile data, so playing asks first.
        PlaybackJobsTest.network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data with mobile play off, tapping the song shows a confirmation dialog
        // instead of playing.
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(withText(ask.getWindow().getDecorView(), "是否打开2G/3G/4G播放开关"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // From here requests miss the backend and fail, so the delete goes down its failure path.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        deleteSongs(songs, 1);
        AppDriver.toastShown("删除失败");
        // The latest dialog is the progress dialog the delete opened, and it must be dismissed
        // even though the request failed.
        Dialog deleting = ShadowDialog.getLatestDialog();
        AppDriver.idleUntil("delete dialog closed", () -> !deleting.isShowing());
    }

    @Test
    public void guestUncollectsShufflesAndMultiDeletesLocally() {
        Main2Activity home = AppDriver.launchHome();
        AlbumDetailActivity album = openAlbum(home, BACH);
        ImageView heart = heart(album);
        heart.performClick();
        // The second click uncollects; as a guest both clicks act locally and leave the album
        // table empty.
        heart.performClick();
        assertFalse(liked(heart));
        assertTrue(DBManager.getInstance().getAllAlbums().isEmpty());
        likeFirstTrack(album);
        CollectedMusicsActivity collections = collections(profile(home));
        ((ViewPager) collections.findViewById(R.id.pager)).setCurrentItem(1);
        collections.findViewById(R.id.ll_downloaded_random_play).performClick();
        AppDriver.follow(collections, PlayerActivity.class);
        // With one local song, random play must start that very track.
        assertEquals(BACH_TRACK, PlayListManager.getInstance().getPlayingMusic().getName());
        assertEquals(3, DataManager.getInstance().getInt("playMode", 0));

        collections.findViewById(R.id.ll_downloaded_more_option).performClick();
        // This tap is what ticks the only song, since the delete that follows must leave the local
        // table empty.
        collections.findViewById(R.id.ll_downloaded_select_cancel).performClick();
        collections.findViewById(R.id.iv_downloaded_delete).performClick();
        // Local deletion is synchronous: the table is checked without waiting, and only the list
        // refresh is awaited.
        assertTrue(DBManager.getInstance().getAllRMusics().isEmpty());
        AppDriver.idleUntil("list emptied", () -> withText(collections.findViewById(R.id.pager), BACH_TRACK) == null);
    }

    @Test
    public void unreachableServerKeepsCollectionsAsTheyWere() {
        Main2Activity home = AppDriver.launchHome();
        AlbumDetailActivity album = openAlbum(home, BACH);
        // The user is still a guest, so the liked track is stored locally.
        likeFirstTrack(album);
        ProfileActivity profile = login(home, "13912120005");
        // The failed upload leaves that one local track in place.
        uploadFailsWithTheServerUnreachable(profile);
        assertEquals(1, DBManager.getInstance().getAllRMusics().size());

        // The album page opened as a guest is reused; the collect request now fails, so the heart
        // must stay unliked.
        ImageView heart = heart(album);
        heart.performClick();
        AppDriver.toastShown("网络异常，收藏失败");
        assertFalse(liked(heart));
    }

    @Test
    public void unreachableServerKeepsAGuestsCollectedAlbum() {
        Main2Activity home = AppDriver.launchHome();
        // Collected as a guest, so the album sits in the local album table until an upload
        // succeeds.
        heart(openAlbum(home, BACH)).performClick();
        ProfileActivity profile = login(home, "13912120009");
        uploadFailsWithTheServerUnreachable(profile);
        // The failed upload keeps that one local album.
        assertEquals(1, DBManager.getInstance().getAllAlbums().size());
    }

    // ---------------------------------------------------------------- subject packs, channel

    @Test
    public void subjectPacksListOpensASubject() {
        Main2Activity home = AppDriver.launchHome();
        header(home, R.id.view_music_list);
        SubjectListActivity packs = AppDriver.follow(home, SubjectListActivity.class);
        RecyclerView list = packs.findViewById(R.id.rv_subject);
        // Exactly three pack rows are expected; the first row's title and song count are then
        // checked.
        AppDriver.idleUntil("packs", () -> list.getChildCount() == 3);
        assertEquals("深夜电台", text(list.getChildAt(0).findViewById(R.id.tv_title)));
        assertEquals("4", text(list.getChildAt(0).findViewById(R.id.tv_song_count)));
        // The background image is the click target that opens the pack.
        list.getChildAt(0).findViewById(R.id.iv_background).performClick();
        AlbumDetailActivity subject = AppDriver.follow(packs, AlbumDetailActivity.class);
        // The detail page opened for a subject lists the subject's title.
        AppDriver.idleUntil("subject", () -> withText(subject.findViewById(android.R.id.list), "深夜电台") != null);
    }

    @Test
    public void channelListsTheAlbumsOfTheLastChosenCategory() {
        Main2Activity home = AppDriver.launchHome();
        header(home, R.id.view_music_category);
        ChannelActivity channel = AppDriver.follow(home, ChannelActivity.class);
        TabLayout tabs = channel.findViewById(R.id.tl_channel);
        RecyclerView albums = channel.findViewById(R.id.rv_channel_album);
        // Waits until the first category's albums have loaded before switching tabs.
        find(albums, "夜色温柔");
        assertEquals(5, tabs.getTabCount());
        // Two tabs are picked in quick succession; only the albums of the last one, tab 2, may end
        // up in the list.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        // settle lets any late response land before the list is checked.
        AppDriver.settle();
        assertNull(withText(albums, BACH));
        tap(find(albums, "午夜爵士"));
        AppDriver.follow(channel, AlbumDetailActivity.class);
    }

    @Test
    public void channelOffersRetryWhenTheServerIsUnreachable() {
        Main2Activity home = AppDriver.launchHome();
        // Waits for the discover page while the backend is reachable, so only the channel request
        // fails.
        StartJobTest.assertDiscoverShown(home);
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        header(home, R.id.view_music_category);
        ChannelActivity channel = AppDriver.follow(home, ChannelActivity.class);
        View retry = channel.findViewById(R.id.tv_channel_retry);
        AppDriver.idleUntil("retry", () -> AppDriver.shown(retry));
        // Points HttpHelper back at the backend before the retry.
        HttpHelper.setServerUrl(server.getBaseUrl());
        retry.performClick();
        find(channel.findViewById(R.id.rv_channel_album), "夜色温柔");
        // A successful retry hides the retry view again.
        assertFalse(AppDriver.shown(retry));
    }

    // ---------------------------------------------------------------- comments

    @Test
    public void albumCommentsShowHotAndNewestAndTheAllHotPage() {
        CommentActivity comments = comments(AppDriver.launchHome());
        RecyclerView list = comments.findViewById(R.id.rv_comment);
        // Finding the link to all hot comments also waits for the comment list to load.
        View allHot = find(list, "查看全部热门评论 >");
        assertNotNull(withText(list, "热门评论"));
        assertNotNull(withText(list, HOT));
        tap(allHot);
        find(list, "最新评论");
        // The tap started HotCommentActivity, whose own list must hold the hot comment.
        RecyclerView hot = AppDriver.follow(comments, HotCommentActivity.class).findViewById(R.id.rv_comment);
        find(hot, HOT);
        AppDriver.settle();
        // Records the row count, then taps the end-of-list footer; no further page may be
        // appended.
        int rows = hot.getAdapter().getItemCount();
        tap(find(hot, "没有更多了"));
        AppDriver.settle();
        assertEquals(rows, hot.getAdapter().getItemCount());
    }

    @Test
    public void guestLogsInToReplyThenPostsAPlainComment() {
        CommentActivity comments = comments(AppDriver.launchHome());
        RecyclerView list = comments.findViewById(R.id.rv_comment);
        // Tapping a comment by that user makes the next comment a reply to them, as the hint
        // shows.
        tap(find(list, "听琴的人"));
        EditText box = comments.findViewById(R.id.edt_comment);
        assertEquals("回复听琴的人:", box.getHint().toString());
        box.setText("同感，泛音很美");
        // Sending as a guest shows the login popup; the typed text stays in the box through the
        // sign-in.
        comments.findViewById(R.id.tv_send).performClick();
        login(comments, "13912120006");
        // The second send posts the reply, which appears with a reply prefix before the text.
        comments.findViewById(R.id.tv_send).performClick();
        find(list, "回复 听琴的人：同感，泛音很美");
        AppDriver.toastShown("评论成功");
        box.setText("再听一遍");
        // After a successful reply the box no longer targets that user, so this send posts a plain
        // comment.
        comments.findViewById(R.id.tv_send).performClick();
        find(list, "再听一遍");
    }

    @Test
    public void emptyBlankAndOverlongCommentsAreRefused() {
        CommentActivity comments = comments(AppDriver.launchHome());
        View send = comments.findViewById(R.id.tv_send);
        // As a guest, send shows the login popup before any content check.
        send.performClick();
        login(comments, "13912120007");
        send.performClick();
        // Empty text is refused on the device with a toast.
        AppDriver.toastShown("发送内容不能为空");
        EditText box = comments.findViewById(R.id.edt_comment);
        box.setText("   ");
        send.performClick();
        // Whitespace passes the local check; the server refuses it and the app shows that message
        // in a dialog.
        AppDriver.idleUntil("server refusal", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "评论内容不能为空") != null);
        // Sets 160 characters; the box keeps only 150 of them, and going over the limit shows a
        // toast.
        box.setText(new String(new char[160]).replace('\0', '好'));
        assertEquals(150, box.length());
        AppDriver.toastShown("超出字数限制");
    }

    // ---------------------------------------------------------------- driver steps

    static AlbumDetailActivity openAlbum(Main2Activity home, String name) {
        // Finds the album card in the discover list by exact title, taps its clickable ancestor,
        // then waits until the detail page hides its progress container.
        tap(find(StartJobTest.discoverList(StartJobTest.discover(home)), name));
        AlbumDetailActivity album = AppDriver.follow(home, AlbumDetailActivity.class);
        AppDriver.idleUntil("album detail", () -> !AppDriver.shown(album.findViewById(R.id.progress_container)));
        return album;
    }

    /** Waits until the list shows the text, scrolling through its rows. */
    static View find(RecyclerView list, String text) {
        // One-element arrays let the lambda keep the hit and a scroll counter between polls. Each
        // poll scrolls one position further, wrapping by the item count: with 5 items it visits 0,
        // 1, 2, 3, 4, 0, and so on until a view with equal text exists.
        View[] found = new View[1];
        int[] pos = {0};
        AppDriver.idleUntil(text, () -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(pos[0]++ % list.getAdapter().getItemCount());
            }
            return (found[0] = withText(list, text)) != null;
        });
        return found[0];
    }

    /** Clicks a shortcut in the discover page's header. */
    static void header(Main2Activity home, int id) {
        AppDriver.idleUntil("discover header", () -> AppDriver.shown(home.findViewById(id)));
        home.findViewById(id).performClick();
    }

    /** Opens the comments of the 24-bit album, which has a hot comment. */
    static CommentActivity comments(Main2Activity home) {
        AlbumDetailActivity album = openAlbum(home, "高山流水");
        album.findViewById(R.id.rl_comment).performClick();
        return AppDriver.follow(album, CommentActivity.class);
    }

    /** Multi-choice in the collected songs: ticks the rows and deletes them. */
    static void deleteSongs(RecyclerView songs, int... rows) {
        // Waits for the bar, enters selection, then waits for the check boxes.
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the given
        // positions must be on screen.
        AppDriver.idleUntil("multi choice", () -> AppDriver.shown(songs.findViewById(R.id.ll_mul_choice)));
        songs.findViewById(R.id.ll_mul_choice).performClick();
        AppDriver.idleUntil("check boxes", () -> AppDriver.shown(songs.findViewById(R.id.check_box)));
        for (int row : rows) {
            songs.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        songs.findViewById(R.id.iv_delete).performClick();
    }

    /** The toolbar heart of a loaded album page. */
    static ImageView heart(AlbumDetailActivity album) {
        AppDriver.idleUntil("heart", () -> AppDriver.shown(album.findViewById(R.id.icon_like)));
        return album.findViewById(R.id.icon_like);
    }

    static boolean liked(View heart) {
        // Compares the resource id the current drawable was created from, using Robolectric's
        // shadow; any other drawable counts as not liked.
        return shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId() == R.drawable.icon_like_selected;
    }

    /** Plays the album from its header (allowing mobile data when asked) and likes the first track on the player. */
    static void likeFirstTrack(AlbumDetailActivity album) {
        album.findViewById(R.id.play_album).performClick();
        // Answers the mobile-data dialog if one shows; on Wi-Fi nothing is shown and nothing is
        // clicked.
        allowMobileData();
        PlayerActivity player = AppDriver.follow(album, PlayerActivity.class);
        // Reads the player's private mMusicDetail by reflection; the like button is tapped only
        // once the track detail has loaded.
        AppDriver.idleUntil("track detail", () -> ReflectionHelpers.getField(player, "mMusicDetail") != null);
        View like = player.findViewById(R.id.iv_fm_like);
        like.performClick();
        AppDriver.idleUntil("track liked", () -> liked(like));
    }

    static void allowMobileData() {
        Dialog ask = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is answered, so an older dismissed dialog or another dialog
        // type is left alone.
        if (ask instanceof AlertDialog && ask.isShowing()) {
            ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    static ProfileActivity profile(Main2Activity home) {
        home.findViewById(R.id.iv_user_face).performClick();
        return AppDriver.follow(home, ProfileActivity.class);
    }

    static CollectedMusicsActivity collections(ProfileActivity profile) {
        profile.findViewById(R.id.cl_collection).performClick();
        return AppDriver.follow(profile, CollectedMusicsActivity.class);
    }

    /** Opens the collections with the server unreachable and waits for the failed upload to close them. */
    static void uploadFailsWithTheServerUnreachable(ProfileActivity profile) {
        // The URL is not restored here; it stays unreachable for the rest of the test.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        CollectedMusicsActivity collections = collections(profile);
        // The collections page finishes itself when the upload fails.
        AppDriver.idleUntil("upload failed", collections::isFinishing);
        AppDriver.toastShown("网络异常，同步失败，请重试");
    }

    /** Signs in from the profile page, which stays open. */
    static ProfileActivity login(Main2Activity home, String phone) {
        ProfileActivity profile = profile(home);
        profile.findViewById(R.id.circleview).performClick();
        login(profile, phone);
        return profile;
    }

    /** Signs in through the login popup the host shows, with the SMS code the backend issued. */
    static void login(Activity host, String phone) {
        // Takes the most recent popup window, so this must run right after the tap that showed the
        // login popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CheckBox) popup.getContentView().findViewById(R.id.check_box)).setChecked(true);
        popup.getContentView().findViewById(R.id.phone_login).performClick();
        MobileSMLoginActivity sms = AppDriver.follow(host, MobileSMLoginActivity.class);
        ((EditText) sms.findViewById(R.id.edt_mobile_num)).setText(phone);
        sms.findViewById(R.id.btn_get_code).performClick();
        // Polls the backend until it has issued a code for this phone, then types that code in.
        AppDriver.idleUntil("sms code", () -> server.lastSmsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.edt_identifying_code)).setText(server.lastSmsCode(phone));
        sms.findViewById(R.id.btn_login).performClick();
        // Sign-in is complete once the SMS activity finishes.
        AppDriver.idleUntil("login", sms::isFinishing);
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    static void tap(View view) {
        // Climbs parents until one has a click listener, so a text view inside a card taps the
        // card.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String text(View view) {
        // Returns null for a missing view so pollers can compare without a null check; the cast
        // expects a TextView.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static View withText(View v, String text) {
        // Depth-first search in child order, returning the first TextView, subclasses included,
        // whose text equals exactly.
        if (v instanceof TextView && text.equals(text(v))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
