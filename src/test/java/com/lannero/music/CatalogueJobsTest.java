/*
 * Exercises the catalogue screens end to end against the in-JVM backend. Each test starts from a
 * home screen launched by AppDriver with a connected Wi-Fi network reported, clicks real views,
 * and then checks what is shown, which activity the app asked to start, which toast appeared, or
 * which track the player was told to play. Requested activities are only recorded by Robolectric:
 * opened reads and consumes the next recorded intent, while AppDriver.follow actually builds the
 * activity. Play checks call drainPlays before the action so that played() sees only a request
 * caused by that action. The static helpers at the end scroll lists so that rows are bound before
 * they are read or clicked.
 */
package com.lannero.music;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.ChosenFragment;
import com.lannero.music.fragment.IntelligentRecommendFragment;
import com.lannero.music.fragment.SearchResultFragment;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.ArtistAlbumListActivity;
import com.lannero.music.ui.activity.CategoryAlbumListActivity;
import com.lannero.music.ui.activity.ChannelActivity;
import com.lannero.music.ui.activity.DeviceActivity;
import com.lannero.music.ui.activity.MVActivity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.MagazineWebViewActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.SearchActivity;
import com.lannero.music.ui.activity.SubjectListActivity;
import com.lannero.music.ui.activity.VipWebViewActivity;
import com.lannero.music.ui.activity.WalletRechargeActivity;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Seeds;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue jobs: recommended albums, discover page, search with the artist page, album and subject detail. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    /**
     * Set anew by setUp before every test; most helpers read the activities that this screen
     * starts.
     */
    private Main2Activity home;

    @Before
    public void setUp() {
        home = AppDriver.launchHome();
        // Wi-Fi is reported from the start so that playing does not go through the mobile-data
        // prompt; searchSongPlaysOnMobileDataOnlyAfterConsent changes the network itself.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void endTest() {
        // Closes this test's activities and waits for its requests and threads, so that nothing
        // reaches the next test's app.
        AppDriver.endTest();
    }

    // ---------------------------------------------------------------- recommended albums

    @Test
    public void recommendCardLikesSharesAndPlaysItsAlbum() {
        View card = recommend().getLayoutManager().findViewByPosition(0);
        assertEquals("夜色温柔", text(card, R.id.tv_music_name));
        // While signed out, a like is kept in the local database: the first click stores album 101
        // and the second removes it again.
        card.findViewById(R.id.iv_like).performClick();
        assertNotNull(DBManager.getInstance().getAlbumById(101));
        card.findViewById(R.id.iv_like).performClick();
        assertNull(DBManager.getInstance().getAlbumById(101));
        card.findViewById(R.id.iv_share).performClick();
        // The test environment has no WeChat, so sharing is expected to end in this toast.
        assertEquals("未安装微信...", ShadowToast.getTextOfLatestToast());
        // Discards service starts left over from earlier steps, so played() can only be satisfied
        // by the click on the next line.
        drainPlays();
        home.findViewById(R.id.tv_play).performClick();
        assertEquals("夜色温柔", played());
    }

    @Test
    public void recommend24bitCardAsksToPayThenAuditions() {
        // The card at position 1 is the 24-bit one; tv_play on the home screen acts on whichever
        // card is currently in view.
        scrollTo(recommend(), 1);
        drainPlays();
        home.findViewById(R.id.tv_play).performClick();
        // The popup appears asynchronously, so the test waits until it is both the latest popup
        // and showing.
        AppDriver.idleUntil("pay popup", () -> latestPopup() instanceof PayConfirmPopupWindow && latestPopup().isShowing());
        assertFalse(playRequested());
        // Choosing the audition in the pay popup is what finally sends the play request.
        latestPopup().getContentView().findViewById(R.id.iv_audition).performClick();
        assertEquals("高山", played());
    }

    @Test
    public void signedInUserLikesOnTheServerAndPlaysABought24bitCard() {
        signIn("13800030001");
        // Records on the backend that this account owns item 102, so the 24-bit card below plays
        // directly instead of asking for payment.
        Seeds.purchase(AppDriver.backend(), DataManager.getInstance().getAccountno(), 102);
        ImageView like = scrollTo(recommend(), 0).findViewById(R.id.iv_like);
        like.performClick();
        // Once signed in, the like goes to the server; the icon changes only after the answer
        // arrives, so the test waits on the drawable's resource id.
        AppDriver.idleUntil("liked on the server", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.icon_like_selected);
        // No local row is written, unlike the signed-out like in the first test.
        assertNull(DBManager.getInstance().getAlbumById(101));
        scrollTo(recommend(), 1);
        drainPlays();
        home.findViewById(R.id.tv_play).performClick();
        assertEquals("高山", played());
        assertFalse(latestPopup() instanceof PayConfirmPopupWindow);
    }

    // ---------------------------------------------------------------- discover page

    @Test
    public void discoverOpensEachItemByItsType() {
        ChosenFragment discover = StartJobTest.discover(home);
        // Each discover item opens the screen that matches its type; banner page 0 points to album
        // 101.
        bannerPage(discover, 0).performClick();
        assertEquals(101, opened(AlbumDetailActivity.class).getLongExtra("albumId", 0));
        clickItem(row(discover, "新碟推荐"), 0);
        assertEquals(107, opened(AlbumDetailActivity.class).getLongExtra("albumId", 0));
        // Subjects open in the same AlbumDetailActivity as albums; only the isSubject extra tells
        // them apart.
        clickItem(row(discover, "歌单"), 1);
        Intent subject = opened(AlbumDetailActivity.class);
        assertEquals(302, subject.getLongExtra("albumId", 0));
        assertTrue(subject.getBooleanExtra("isSubject", false));
        // null selects the row that has no title view; its item 0 opens the web view and its item
        // 1 opens the player in radio mode.
        clickItem(row(discover, null), 0);
        assertTrue(opened(MagazineWebViewActivity.class).getStringExtra("webUrl").endsWith("/web/news/2"));
        clickItem(row(discover, null), 1);
        assertEquals("jumpFromFm", opened(PlayerActivity.class).getStringExtra("jumpFrom"));
        clickItem(row(discover, "MV"), 0);
        assertEquals(402L, opened(MVActivity.class).getLongExtra("param_mv_id", 0));
        drainPlays();
        // A chart song plays in place; the check below confirms that no further start is queued,
        // because each opened call has consumed exactly one intent.
        clickItem(row(discover, "热歌榜"), 2);
        assertEquals("Blue Hour", played());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void discoverShortcutsOpenTheirScreensAndWeChatItemsNeedWeChat() {
        // Position 0 of the discover list is the header that holds the shortcuts (and the banner
        // used by bannerPage).
        View header = scrollTo(discoverList(StartJobTest.discover(home)), 0);
        header.findViewById(R.id.view_connect_devices).performClick();
        opened(DeviceActivity.class);
        header.findViewById(R.id.view_music_list).performClick();
        opened(SubjectListActivity.class);
        header.findViewById(R.id.view_radio_station).performClick();
        assertEquals("jumpFromFm", opened(PlayerActivity.class).getStringExtra("jumpFrom"));
        header.findViewById(R.id.view_music_category).performClick();
        opened(ChannelActivity.class);
        header.findViewById(R.id.view_shap_mall).performClick();
        assertEquals("未安装微信...", ShadowToast.getTextOfLatestToast());
        // Clears the toast record so that the next check cannot pass on the toast from the
        // shortcut above, which has the same text.
        ShadowToast.reset();
        clickItem(row(StartJobTest.discover(home), "周边好物"), 0);
        assertEquals("未安装微信...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void discoverPaidBannerItemsNeedLogin() {
        // Banner page 4 is paid content: while signed out it shows home's login popup and starts
        // nothing.
        bannerPage(StartJobTest.discover(home), 4).performClick();
        PopupWindow login = ReflectionHelpers.getField(home, "loginPopupWindow");
        AppDriver.idleUntil("login popup", login::isShowing);
        assertNull(shadowOf(home).getNextStartedActivity());
        login.dismiss();
        signIn("13800030002");
        while (shadowOf(home).getNextStartedActivity() != null) ;
        bannerPage(StartJobTest.discover(home), 4).performClick();
        opened(WalletRechargeActivity.class);
        bannerPage(StartJobTest.discover(home), 3).performClick();
        opened(VipWebViewActivity.class);
    }

    @Test
    public void discoverMoreListsTheMenuItemsAndOpensOne() {
        // The more link of a row opens the category list with the row's title in its bar; that
        // list loads its own three items.
        moreOf(StartJobTest.discover(home), "新碟推荐").performClick();
        CategoryAlbumListActivity albums = AppDriver.follow(home, CategoryAlbumListActivity.class);
        assertEquals("新碟推荐", text(albums.getWindow().getDecorView(), R.id.tv_bar_title));
        RecyclerView list = albums.findViewById(R.id.recyclerView);
        AppDriver.idleUntil("more albums", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("城南旧事", text(scrollTo(list, 1), R.id.album_name));
        clickItem(list, 1);
        // The detail is started by the list activity, not by home, so the intent is read from
        // albums.
        assertEquals(103, opened(albums, AlbumDetailActivity.class).getLongExtra("albumId", 0));

        moreOf(StartJobTest.discover(home), "歌单").performClick();
        CategoryAlbumListActivity subjects = AppDriver.follow(home, CategoryAlbumListActivity.class);
        RecyclerView grid = subjects.findViewById(R.id.recyclerView);
        AppDriver.idleUntil("more subjects", () -> grid.getAdapter().getItemCount() == 3);
        clickItem(grid, 2);
        Intent subject = opened(subjects, AlbumDetailActivity.class);
        assertEquals(303, subject.getLongExtra("albumId", 0));
        assertTrue(subject.getBooleanExtra("isSubject", false));
    }

    // ---------------------------------------------------------------- search

    @Test
    public void searchFindsSongsAlbumsAndArtistsThenOpensTheArtist() {
        SearchActivity search = openSearch();
        // The search runs through the keyboard action rather than a button, in the same way as in
        // the search helper.
        search(search, "林远");
        ListView songs = resultList(search, 0);
        AppDriver.idleUntil("songs", () -> rows(songs) == 8);
        // result_text sits outside the list, so it is looked up from the window's root view.
        assertEquals("为您找到8首歌曲", text(songs.getRootView(), R.id.result_text));
        ViewPager pager = search.findViewById(R.id.pager);
        // Each later tab's fragment gets its view only after the pager moves to it; resultList
        // waits for that view.
        pager.setCurrentItem(1);
        ListView albums = resultList(search, 1);
        AppDriver.idleUntil("albums", () -> rows(albums) == 3);
        pager.setCurrentItem(2);
        ListView artists = resultList(search, 2);
        AppDriver.idleUntil("artists", () -> rows(artists) == 1);
        artists.getChildAt(0).performClick();
        ArtistAlbumListActivity artist = AppDriver.follow(search, ArtistAlbumListActivity.class);
        RecyclerView list = ((PullZoomRecyclerView) artist.findViewById(android.R.id.list)).getRecyclerView();
        // Waits until no request is running or queued, then 100 ms more, so that both the album
        // count and the list are filled before they are read.
        AppDriver.settle();
        assertEquals("3", text(artist.getWindow().getDecorView(), R.id.tv_album_count));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("林远", text(scrollTo(list, 0), R.id.album_name));
        assertEquals("Whisper of the Wind", text(scrollTo(list, 3), R.id.album_name));
        clickItem(list, 3);
        assertEquals(108, opened(artist, AlbumDetailActivity.class).getLongExtra("albumId", 0));
    }

    @Test
    public void searchHistoryRepeatsAKeywordAndClears() {
        SearchActivity search = openSearch();
        // An empty keyword shows a prompt toast instead of searching.
        search(search, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search(search, "夜色");
        ListView songs = resultList(search, 0);
        AppDriver.idleUntil("songs", () -> rows(songs) == 6);
        // Tapping the field shows the history grid; the one keyword searched so far is its only
        // entry.
        search.findViewById(R.id.search_textview).performClick();
        GridView history = search.findViewById(R.id.lv_history);
        AppDriver.idleUntil("history", () -> history.getChildCount() == 1);
        assertEquals("夜色", text(history.getChildAt(0), R.id.tv_search_history));
        // Picking a history entry runs that search again: the results pager reappears with the
        // same six songs.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertTrue(search.findViewById(R.id.result_viewpage).isShown());
        assertEquals(6, rows(songs));
        search.findViewById(R.id.search_textview).performClick();
        // Clearing removes the entries from both the grid and the database.
        search.findViewById(R.id.IV_clear).performClick();
        AppDriver.idleUntil("history cleared", () -> history.getChildCount() == 0);
        assertTrue(DBManager.getInstance().getAllSearchHistorys().isEmpty());
    }

    @Test
    public void searchSongPlaysOnMobileDataOnlyAfterConsent() {
        SearchActivity search = openSearch();
        search(search, "路灯下");
        ListView songs = resultList(search, 0);
        AppDriver.idleUntil("songs", () -> rows(songs) == 1);
        // -1 reports no active network, so a tap only shows the no-network toast.
        network(-1);
        songs.getChildAt(0).performClick();
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        // On mobile data, each tap asks for consent: the negative button sends nothing, and the
        // positive one plays the song and opens the player from the search screen.
        network(ConnectivityManager.TYPE_MOBILE);
        drainPlays();
        songs.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(playRequested());
        songs.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("路灯下", played());
        opened(search, PlayerActivity.class);
    }

    @Test
    public void searchWorksAgainAfterAFailedSearch() {
        SearchActivity search = openSearch();
        // Points the app at an address with no backend so that the search fails; the test then
        // waits until the tab no longer reports that it is loading.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        search(search, "夜色");
        SearchResultFragment songsTab = (SearchResultFragment) tab(search, 0);
        AppDriver.idleUntil("failed search", () -> !songsTab.isLoading());
        // Restores the real server URL; the second search must still fill the songs tab after the
        // failure.
        AppDriver.backend();
        search(search, "林远");
        ListView songs = resultList(search, 0);
        AppDriver.idleUntil("songs", () -> rows(songs) == 8);
    }

    // ---------------------------------------------------------------- album and subject detail

    @Test
    public void albumDetailShowsTracksIntroArticleRelatedAndCommentCount() {
        AlbumDetailActivity album = openAlbum("新碟推荐", 1);
        RecyclerView rows = detailRows(album);
        // The comment count comes in after the rows appear; the row is scrolled back into view at
        // each check because a scrolled-away row may be recycled.
        AppDriver.idleUntil("comment count", () -> "3".contentEquals(((TextView) scrollTo(rows, 0).findViewById(R.id.tv_comment_count)).getText()));
        AppDriver.idleUntil("article", () -> texts(rows, R.id.magazine_title).size() == 1);
        assertEquals(Arrays.asList("光碟1"), texts(rows, R.id.disc_name));
        assertEquals(Arrays.asList("夜色温柔", "路灯下", "晚风", "不眠"), texts(rows, R.id.music_name));
        assertEquals(Arrays.asList("林远的第三张录音室专辑，十首夜晚的歌，在一间老剧场里同期录音。"), texts(rows, R.id.introductions));
        // The related albums are a nested horizontal list inside one row of the detail list.
        RecyclerView related = (RecyclerView) rowWith(rows, R.id.rv_album).findViewById(R.id.rv_album);
        assertTrue(related.getAdapter().getItemCount() > 0);
        clickItem(related, 0);
        opened(album, AlbumDetailActivity.class);
    }

    @Test
    public void albumTrackPlaysInPlaceAndPlayAllOpensThePlayer() {
        AlbumDetailActivity album = openAlbum("新碟推荐", 1);
        RecyclerView rows = detailRows(album);
        AppDriver.idleUntil("tracks", () -> texts(rows, R.id.music_name).size() == 4);
        drainPlays();
        // Tapping a track plays it in place and starts no activity.
        rowWith(rows, R.id.music_name, "路灯下").performClick();
        assertEquals("路灯下", played());
        assertNull(shadowOf(album).getNextStartedActivity());
        // play_album in the header starts playback from the first track, sets the service type to
        // "album" and opens the player.
        scrollTo(rows, 0).findViewById(R.id.play_album).performClick();
        assertEquals("夜色温柔", played());
        assertEquals("album", MusicService.type);
        opened(album, PlayerActivity.class);
    }

    @Test
    public void unpublishedAndUnbought24bitTracksDoNotPlay() {
        AlbumDetailActivity album = openAlbum("母带专区", 1);
        RecyclerView rows = detailRows(album);
        AppDriver.idleUntil("tracks", () -> texts(rows, R.id.music_name).size() == 4);
        // Exactly one track row shows a price.
        assertEquals(Arrays.asList("20.00"), texts(rows, R.id.tv_price));
        drainPlays();
        // An unpublished track opens the more menu with its not-published notice instead of
        // playing.
        rowWith(rows, R.id.music_name, "Smoke Ring").performClick();
        assertTrue(latestPopup() instanceof OMoreMenu && latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(R.id.ly_noPublished).isShown());
        latestPopup().dismiss();
        // With the isHighQuality preference set, an unbought 24-bit track opens the pay popup and
        // sends no play request.
        DataManager.getInstance().putBoolean("isHighQuality", true);
        rowWith(rows, R.id.music_name, "Blue Hour").performClick();
        assertTrue(latestPopup() instanceof PayConfirmPopupWindow && latestPopup().isShowing());
        assertFalse(playRequested());
    }

    @Test
    public void subjectDetailListsItsTracksAndPlaysOneAsATheme() {
        // Item 0 of the subject row; playing one of its tracks sets the service type to "theme"
        // instead of "album".
        AlbumDetailActivity subject = openAlbum("歌单", 0);
        RecyclerView rows = detailRows(subject);
        AppDriver.idleUntil("subject tracks", () -> texts(rows, R.id.music_name).size() == 4);
        assertEquals(Arrays.asList("夜色温柔", "路灯下", "Blue Hour", "不眠"), texts(rows, R.id.music_name));
        drainPlays();
        rowWith(rows, R.id.music_name, "Blue Hour").performClick();
        assertEquals("Blue Hour", played());
        assertEquals("theme", MusicService.type);
    }

    // ---------------------------------------------------------------- driver steps

    static void network(int type) {
        // A negative type means no active network, e.g. network(-1); any other value reports a
        // connected network of that type, such as TYPE_WIFI or TYPE_MOBILE.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }


    /** Signs in from the home avatar: profile, login popup, SMS login screen with the code the backend issued. */
    void signIn(String phone) {
        home.findViewById(R.id.iv_user_face).performClick();
        ProfileActivity profile = AppDriver.follow(home, ProfileActivity.class);
        profile.findViewById(R.id.circleview).performClick();
        // Both clicks go to the popup that the avatar tap on the profile screen opened, found as
        // the application's latest popup window.
        latestPopup().getContentView().findViewById(R.id.check_box).performClick();
        latestPopup().getContentView().findViewById(R.id.phone_login).performClick();
        MobileSMLoginActivity login = AppDriver.follow(profile, MobileSMLoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_mobile_num)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        // The backend keeps the last code it issued for each phone; the test waits until the
        // get-code request has been handled there.
        AppDriver.idleUntil("SMS code", () -> AppDriver.backend().lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_identifying_code)).setText(AppDriver.backend().lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself once sign-in succeeds, so isFinishing is the signal
        // that it is done.
        AppDriver.idleUntil("signed in", login::isFinishing);
    }

    RecyclerView recommend() {
        // Switches home to the recommend tab, then looks among its fragments for the recommend
        // page and waits until its cards are laid out.
        home.findViewById(R.id.tv_recommend).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IntelligentRecommendFragment) {
                RecyclerView cards = f.getView().findViewById(R.id.rv_list);
                AppDriver.idleUntil("recommended albums", () -> cards.getChildCount() > 0);
                return cards;
            }
        }
        throw new AssertionError("no recommend page");
    }

    /** The row of the discover list with this title (null: the untitled row), scrolled into view. */
    static RecyclerView discoverList(ChosenFragment discover) {
        RecyclerView list = StartJobTest.discoverList(discover);
        // The wait is for more than one item, because position 0 is the header; the rows that
        // follow are what row() searches.
        AppDriver.idleUntil("discover content", () -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * Scrolls to each position in turn and returns the nested rv_album of the first row whose
     * title view matches; for a null title, the first row that has rv_album but no title view.
     * Fails if no row matches.
     */
    static RecyclerView row(ChosenFragment discover, String title) {
        RecyclerView list = discoverList(discover);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(list, i);
            TextView name = row.findViewById(R.id.tv_album_category_name);
            if (row.findViewById(R.id.rv_album) != null && (title == null ? name == null : name != null && title.contentEquals(name.getText()))) {
                return row.findViewById(R.id.rv_album);
            }
        }
        throw new AssertionError("no discover row " + title);
    }

    static View moreOf(ChosenFragment discover, String title) {
        // The more link is a sibling of the nested list, so it is found through the list's parent
        // row.
        return ((View) row(discover, title).getParent()).findViewById(R.id.tv_more);
    }

    static View scrollTo(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll; layout happens on the looper, so the test
        // waits until the item is bound before returning its view.
        list.scrollToPosition(position);
        AppDriver.idleUntil("item " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static void clickItem(RecyclerView list, int position) {
        scrollTo(list, position).performClick();
    }

    View bannerPage(ChosenFragment discover, int page) {
        ViewPager pager = (ViewPager) ((ViewGroup) scrollTo(discoverList(discover), 0).findViewById(R.id.banner)).getChildAt(0);
        // Jumps without animation, then reads the page whose left edge equals the pager's scroll
        // offset, because the order of the pager's children need not follow the order of its
        // pages.
        pager.setCurrentItem(page, false);
        AppDriver.idleFor(50);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page " + page);
    }

    Intent opened(Class<? extends Activity> expected) {
        return opened(home, expected);
    }

    static Intent opened(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so every opened call
        // consumes exactly one start.
        AppDriver.idleUntil("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Whether a play request went to the music service since the last look. */
    static boolean playRequested() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean play = false;
        // Drains every recorded service start and ORs in whether any was ACTION_PLAY; after a
        // call, the next one returns false until a new start is recorded.
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            play |= MusicService.ACTION_PLAY.equals(i.getAction());
        }
        return play;
    }

    static void drainPlays() {
        // Called only for its draining, so that older requests cannot satisfy a later played().
        playRequested();
    }

    /** Waits for a play request and names the track the player is to play. */
    static String played() {
        AppDriver.idleUntil("play request", CatalogueJobsTest::playRequested);
        // The name is read from the OnlinePlayer singleton once a play request has been seen.
        return OnlinePlayer.getInstance().getPlayingMusic().getName();
    }

    AlbumDetailActivity openAlbum(String row, int item) {
        clickItem(row(StartJobTest.discover(home), row), item);
        return AppDriver.follow(home, AlbumDetailActivity.class);
    }

    static RecyclerView detailRows(AlbumDetailActivity album) {
        return ((PullZoomRecyclerView) album.findViewById(android.R.id.list)).getRecyclerView();
    }

    /** The texts of the views with this id in every row of the list, scrolling through it. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each row right after scrolling to it, since rows scrolled out of view may be
            // recycled; views that are hidden or missing are skipped.
            View view = scrollTo(list, i).findViewById(id);
            if (view != null && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    static View rowWith(RecyclerView list, int id, String... text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = scrollTo(list, i);
            View view = row.findViewById(id);
            // With no text given, the first row that has a view with this id matches; otherwise
            // that view's text must equal text[0].
            if (view != null && (text.length == 0 || text[0].contentEquals(((TextView) view).getText()))) {
                return row;
            }
        }
        throw new AssertionError("no row with " + Arrays.toString(text));
    }

    SearchActivity openSearch() {
        home.findViewById(R.id.layout_search).performClick();
        return AppDriver.follow(home, SearchActivity.class);
    }

    static void search(SearchActivity search, String keyword) {
        EditText field = search.findViewById(R.id.search_textview);
        field.setText(keyword);
        // Fires the keyboard search action on the field, as the search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Fragment tab(SearchActivity search, int tab) {
        return ((FragmentPagerAdapter) ((ViewPager) search.findViewById(R.id.pager)).getAdapter()).getItem(tab);
    }

    static ListView resultList(SearchActivity search, int tab) {
        Fragment f = tab(search, tab);
        // Waits until the fragment has created its view, so the lookup below cannot hit a null
        // view.
        AppDriver.idleUntil("result tab " + tab, () -> f.getView() != null);
        return f.getView().findViewById(android.R.id.list);
    }

    static int rows(ListView list) {
        // Footer views are not counted as results, and a list whose adapter is not set yet counts
        // as 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
