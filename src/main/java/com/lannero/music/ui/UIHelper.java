/*
 * Builds Android Intents that open the app's screens, so callers pick a screen by method name
 * instead of repeating activity classes and extra keys. Most static methods create an Intent for
 * one target activity and copy their arguments into extras, using the public key constants or
 * string literals. Some overloads add Intent flags. Each then calls startActivity, or
 * startActivityForResult, on the Context or Activity passed in. The class keeps no state beyond
 * its constants, so its methods can be called in any order. The key strings and value types form a
 * contract: each receiving activity must read the same key with the same getter type.
 */
package com.lannero.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumGroupItem;
import com.lannero.music.bean.online.ArtistGroupItem;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.bean.online.Menu;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.ui.activity.ActivateCouponActivity;
import com.lannero.music.ui.activity.AddPlayListActivity;
import com.lannero.music.ui.activity.AddToPlayListActivity;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.ArtistAlbumListActivity;
import com.lannero.music.ui.activity.ArtistGroupActivity;
import com.lannero.music.ui.activity.ArtistListActivity;
import com.lannero.music.ui.activity.BoughtListActivity;
import com.lannero.music.ui.activity.CategoryActivity;
import com.lannero.music.ui.activity.CategoryAlbumListActivity;
import com.lannero.music.ui.activity.ChangeNickNameActivity;
import com.lannero.music.ui.activity.ChannelActivity;
import com.lannero.music.ui.activity.ChooseMusicTOPlaylistActivity;
import com.lannero.music.ui.activity.CollectedMusicsActivity;
import com.lannero.music.ui.activity.CommentActivity;
import com.lannero.music.ui.activity.ConfirmTradeActivity;
import com.lannero.music.ui.activity.DFUniversalWebViewActivity;
import com.lannero.music.ui.activity.DeviceActivity;
import com.lannero.music.ui.activity.DownloadHistoryActivity;
import com.lannero.music.ui.activity.DownloadMusicActivity;
import com.lannero.music.ui.activity.DownloadingActivity;
import com.lannero.music.ui.activity.EditInfoActivity;
import com.lannero.music.ui.activity.EditPlaylistSummaryActivity;
import com.lannero.music.ui.activity.HotCommentActivity;
import com.lannero.music.ui.activity.MVActivity;
import com.lannero.music.ui.activity.MagazineWebViewActivity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.PlaylistDetailActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.RecentPlayMusicActivity;
import com.lannero.music.ui.activity.SearchActivity;
import com.lannero.music.ui.activity.SettingActivity;
import com.lannero.music.ui.activity.SettingActivityLite;
import com.lannero.music.ui.activity.ShopActivity;
import com.lannero.music.ui.activity.SubjectListActivity;
import com.lannero.music.ui.activity.UserPlaylistActivity;
import com.lannero.music.ui.activity.UserPlaylistDetailActivity;
import com.lannero.music.ui.activity.VIPInfoActivity;
import com.lannero.music.ui.activity.VipWebViewActivity;
import com.lannero.music.ui.activity.WalletActivity;
import com.lannero.music.ui.activity.WalletPresentRecordActivity;
import com.lannero.music.ui.activity.WalletRechargeActivity;
import com.lannero.music.ui.activity.WalletTradeRecordActivity;
import com.lannero.music.ui.activity.WebUrlActivity;
import com.lannero.music.ui.activity.WebViewActivity;
import com.lannero.music.ui.activity.YikaitongActivity;

import java.util.HashMap;

/**
 * 统一activity跳转的类
 */
public final class UIHelper {

    /**
     * Resolves to the simple class name, "UIHelper", for use as a log tag.
     */
    public static final String TAG = UIHelper.class.getSimpleName();

    public static final String IS_GOING_TO_PLAY = "isGoingToPlay";

    /**
     * Request code that startAddPlayListActivityForResult passes to startActivityForResult. The
     * caller's onActivityResult gets 434 back and compares it with this constant to recognise the
     * result from AddPlayListActivity.
     */
    public static final int REQUEST_CODE_ADD_PLAY_LIST_ACTIVITY = 434;

    /**
     * Key for the page title in every WebViewActivity, DFUniversalWebViewActivity and
     * MagazineWebViewActivity launch below.
     */
    public static final String TITLE = "TITLE";
    public static final String IS_FM_MODE = "isFmMode";
    public static final String IS_FROM_LOGO = "isFromLogo";

    public static final String MEDIA_ARTIST_KEY = "mediaArtist";
    public static final String MEDIA_COVER_KEY = "mediaCoverURL";
    public static final String MEDIA_ID_KEY = "mediaId";
    public static final String MEDIA_NAME_KEY = "mediaName";
    public static final String MEDIA_VALUES_KEY = "mediaValues";
    public static final String MUSIC_ID_KEY = "musicId";

// ------------------------------ Artist activity ------------------------------

    public static final String Discover_Group_ID_KEY = "groupId";
    /**
     * Carries group.getName() in startArtistGroupDetailActivity, although the key string ends in
     * "Id"; the value is whatever getName returns, not a resource id.
     */
    public static final String BAR_TITLE_KEY = "barTitleId";

    public static final String PLAY_PHTH = "play_path";

    /**
     * Sends the group's id under Discover_Group_ID_KEY and its name under BAR_TITLE_KEY. group
     * must be non-null, because both getters run before the Intent is sent.
     */
    public static void startArtistGroupDetailActivity(Context context, GroupItem group) {

        Intent intent = new Intent(context, ArtistListActivity.class);
        intent.putExtra(Discover_Group_ID_KEY, group.getId());
        intent.putExtra(BAR_TITLE_KEY, group.getName());
        context.startActivity(intent);
    }
// ------------------------------End Artist activity ------------------------------

// ------------------------------ Category activity ------------------------------

    public static final String ALBUM_ATTRS_KEY = "albumAttrs";

    /**
     * Extra key strings used by the category screens; their value types are set by whichever code
     * writes and reads them.
     */
    public static final String PACK_ATTRS_KEY = "packAttrs";

    public static final String PACK_ID_KEY = "packId";

    /**
     * Boolean extra written only by the fromMenu and isFromCategorys overloads. The other category
     * launches leave it absent, so the receiver falls back to its own default.
     */
    public static final String AS_MENU_ALBUM = "asMenuAlbum";

    /**
     * Stamps type onto the caller's AlbumGroupItem, so the caller's object keeps that type
     * afterwards. It then ships the item as a Parcelable under ALBUM_ATTRS_KEY, inside a Bundle
     * merged into the extras.
     */
    @Deprecated
    public static void startCategoryAlbumListActivity(Context context, AlbumGroupItem albumGroupItem, int type) {
        Intent intent = new Intent(context, CategoryAlbumListActivity.class);
        Bundle bundle = new Bundle();
        albumGroupItem.setType(type);
        bundle.putParcelable(ALBUM_ATTRS_KEY, albumGroupItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument form, plus AS_MENU_ALBUM set to fromMenu. putExtras merges the
     * bundle first and the boolean is added after, so both end up in one extras map.
     */
    @Deprecated
    public static void startCategoryAlbumListActivity(Context context, AlbumGroupItem albumGroupItem, int type, boolean fromMenu) {
        Intent intent = new Intent(context, CategoryAlbumListActivity.class);
        Bundle bundle = new Bundle();
        albumGroupItem.setType(type);
        bundle.putParcelable(ALBUM_ATTRS_KEY, albumGroupItem);
        intent.putExtras(bundle);
        intent.putExtra(AS_MENU_ALBUM,fromMenu);
        context.startActivity(intent);
    }

    /**
     * The receiver reads "menuid", "menuname" and "moretype" as literal keys, and the
     * five-argument overload below writes the same three, so both paths feed one reader.
     * AS_MENU_ALBUM is not set here.
     */
    public static void startCategoryAlbumListActivity(Context context, Menu menuItem) {
        Intent intent = new Intent(context, CategoryAlbumListActivity.class);
        intent.putExtra("menuid",menuItem.getMenuid());
        intent.putExtra("menuname",menuItem.getMenuname());
        intent.putExtra("moretype",menuItem.getMoretype());
        context.startActivity(intent);
    }

    /**
     * menuid is a boxed Long, so Java resolves putExtra to its Serializable overload instead of
     * unboxing to long. The value is still stored as a Long, which getLongExtra reads. A null
     * menuid is stored as null, and getLongExtra then returns its default.
     */
    public static void startCategoryAlbumListActivity(Context context, Long menuid,String menuname,String moreType,boolean isFromCategorys) {
        Intent intent = new Intent(context, CategoryAlbumListActivity.class);
        intent.putExtra("menuid",menuid);
        intent.putExtra("menuname",menuname);
        intent.putExtra("moretype",moreType);
        intent.putExtra(AS_MENU_ALBUM,isFromCategorys);
        context.startActivity(intent);
    }
// ------------------------------End Category activity ------------------------------

    public static void sendAppCrashReport(final Context context) {
        // Shows a confirm dialog built by DialogHelper with a fixed message. context must be able
        // to host a dialog window, such as an Activity. Pressing the confirm button ends the whole
        // process rather than finishing one screen.
        DialogHelper.getConfirmDialog(context, "程序发生异常",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the process with exit status -1, so no later activity lifecycle
                        // callbacks run after this line.
                        System.exit(-1);
                    }
                }).show();
    }

// ------------------------------ Player activity ------------------------------

    /**
     * this key is using to specific from witch entrance jumps into player activity,
     * its values are:
     * JUMP_FROM_FM_BUTTON
     * JUMP_FROM_LOGO
     * JUMP_FROM_OTHER
     */
    public static final String JUMP_FROM = "jumpFrom";

    /**
     * The three values that the JUMP_FROM javadoc lists; PlayerActivity receives one of these
     * strings to tell which entrance opened it.
     */
    public static final String JUMP_FROM_FM_BUTTON = "jumpFromFm";
    public static final String JUMP_FROM_LOGO = "jumpFromlogo";
    public static final String JUMP_FROM_OTHER = "jumpFromOther";



    /**
     * Tags the launch with its entrance string under JUMP_FROM. A null jumpFrom is stored as null
     * and read back as null by getStringExtra.
     */
    public static void startPlayerActivity(final Context context, final String jumpFrom) {
        final Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(JUMP_FROM, jumpFrom);
        context.startActivity(intent);
    }

    /**
     * Same launch with extra Intent flags. addFlags ORs them into any flags already set, so
     * passing 0 behaves like the two-argument form. When context is not an Activity, Android
     * requires FLAG_ACTIVITY_NEW_TASK, and this overload is where a caller can add it.
     */
    public static void startPlayerActivity(final Context context, final String jumpFrom, final int flags) {
        final Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(JUMP_FROM, jumpFrom);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
// ------------------------------End Player activity------------------------------

// ------------------------------ Category activity ------------------------------
    public static void startCategoryActivity(final Context context) {
        // Plain launch with no extras; CategoryActivity starts from its class alone.
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }
// ------------------------------End Category activity------------------------------

// ------------------------------ Group Artist activity ------------------------------
    public static void startArtistGroupActivity(final Context context) {
        final Intent intent = new Intent(context, ArtistGroupActivity.class);
        context.startActivity(intent);
    }
// ------------------------------End Group Artist activity ------------------------------

// ------------------------------ Artist albums activity ------------------------------
    public static void startArtistAlbumlistActivity(final Context context, long artistID,final String artistName) {
        // Sends the artist under ALBUM_ATTRS_KEY, the same key the category launchers use for an
        // AlbumGroupItem, so ArtistAlbumListActivity must unparcel the value as ArtistGroupItem.
        final Intent intent = new Intent(context, ArtistAlbumListActivity.class);
        //这里是为了复用,只设置了id和name两个字段
        ArtistGroupItem artistGroupItem = new ArtistGroupItem();
        artistGroupItem.setId(artistID);
        artistGroupItem.setName(artistName);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ALBUM_ATTRS_KEY, artistGroupItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
// ------------------------------End Artist albums activity ------------------------------

// ------------------------------ Album detail activity ------------------------------
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_IMG = "img";
    public static final String KEY_ALBUM_NAME = "albumName";
    public static final String KEY_ARTISTS = "artists";
    /**
     * Value type depends on the launcher: startAlbumDetailActivityForPlaylist writes a long and
     * startPlaylistDetailActivity writes a String under this same key.
     */
    public static final String KEY_PLAYLIST_ID = "playlistId";
    public static final String KEY_IS_FROM_SCAN = "isFromScan";

    /**
     * Minimal album detail launch with only the id; the overloads below add IS_SUBJECT, flags, or
     * both.
     */
    public static void startAlbumDetailActivity(final Context context, long albumId) {
        final Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        context.startActivity(intent);
    }
    /**
     * contentId is a long and type is an int, both under literal keys, so the receiver must use
     * getLongExtra and getIntExtra respectively.
     */
    public static void startChooseMusicToPlaylistActivity(final Context context, long contentId, int type) {
        final Intent intent = new Intent(context, ChooseMusicTOPlaylistActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Reuses AlbumDetailActivity for a playlist. The id goes under KEY_PLAYLIST_ID as a long, and
     * KEY_ALBUM_ID is not set, unlike the album overloads. isPlaylist and isUserPrivate travel
     * under literal keys.
     */
    public static void startAlbumDetailActivityForPlaylist(final Context context, long playlistId, final boolean isPlaylist,boolean isUserPrivate) {
        final Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_PLAYLIST_ID, playlistId);
        intent.putExtra("isPlaylist", isPlaylist);
        intent.putExtra("isUserPrivate",isUserPrivate);
        context.startActivity(intent);
    }

    /**
     * Writes playlistId as a String, so PlaylistDetailActivity must read KEY_PLAYLIST_ID with
     * getStringExtra. Bundle getters return the default when the stored type differs, so
     * getLongExtra here would yield its fallback rather than the id.
     */
    public static  void startPlaylistDetailActivity(final Context context, String playlistId, final boolean isPlaylist,boolean isUserPrivate) {
        final Intent intent = new Intent(context, PlaylistDetailActivity.class);
        intent.putExtra(KEY_PLAYLIST_ID, playlistId);
        intent.putExtra("isUserPrivate",isUserPrivate);
        intent.putExtra("isPlaylist", isPlaylist);
        context.startActivity(intent);
    }
    /**
     * Album launch that also writes IS_SUBJECT. The constant is declared further down, which Java
     * allows because a method body can name a static field declared anywhere in the class.
     */
    public static void startAlbumDetailActivity(final Context context, long albumId, boolean isSubject) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(IS_SUBJECT, isSubject);
        context.startActivity(intent);
    }

    /**
     * Album launch with flags ORed in through addFlags; IS_SUBJECT is left absent.
     */
    public static void startAlbumDetailActivity(final Context context, long albumId, int flags) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Boolean extra written only by the isSubject overloads; the other album launches leave it
     * absent.
     */
    public static final String IS_SUBJECT = "isSubject";

    /**
     * Combines the isSubject and flags overloads: id, subject marker and flags are all set before
     * startActivity.
     */
    public static void startAlbumDetailActivity(final Context context, long albumId, boolean isSubject, int flags) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(IS_SUBJECT, isSubject);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

// ------------------------------ End Album detail activity ------------------------------


    public static final String KEY_PLAYLIST_NAME = "playlistName";
    /**
     * Puts the id under "playListId" with a capital L, which is a different key from
     * KEY_PLAYLIST_ID's "playlistId". UserPlaylistDetailActivity must read this exact spelling,
     * and the value is a long.
     */
    public static void startPlayListActivity(final Activity context,long playlistID,String playlistName, boolean isUserPrivate) {
        final Intent intent = new Intent(context, UserPlaylistDetailActivity.class);
        intent.putExtra("playListId",playlistID);
        intent.putExtra("playlistName", playlistName);
        intent.putExtra("isUserPrivate", isUserPrivate);
        context.startActivity(intent);
    }

// ------------------------------ WebView activity ------------------------------

    public static final String WEB_VIEW_URL = "webUrl";

    /**
     * Sends the URL, title and share flag, with isIntroduce stored as "canShare". When bitmap is
     * null the "bitmap" key is left out entirely, and getParcelableExtra returns null for it. A
     * bitmap is marshalled with the Intent, so its size counts toward the Binder transaction that
     * starts the activity.
     */
    public static void startWebViewActivity(final Context context, final String webUrl, final String title,
                                            final Bitmap bitmap, boolean isIntroduce) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument form plus a header map. The HashMap goes into a Bundle as a
     * Serializable under "header", and putExtras merges that Bundle into the extras. A null header
     * is stored as null.
     */
    public static void startWebViewActivity(final Context context, final String webUrl, final String title,
                                            final Bitmap bitmap, boolean isIntroduce,final HashMap<String,String> header) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        Bundle bundle=new Bundle();
        //将map数据添加到bundle
        bundle.putSerializable("header",header);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same extras as startWebViewActivity but targets DFUniversalWebViewActivity; the overload
     * with flags comes further down.
     */
    public static void startUniversalWebViewActivity(final Context context, final String webUrl, final String title,
                                                     final Bitmap bitmap, boolean isIntroduce) {
        final Intent intent = new Intent(context, DFUniversalWebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        context.startActivity(intent);
    }

    /**
     * Same four extras aimed at MagazineWebViewActivity. withToolbar and needToken stay absent, so
     * the receiver's defaults apply.
     */
    public static void startMagazineWebViewActivity(final Context context, final String webUrl, final String title,
                                                     final Bitmap bitmap, boolean isIntroduce) {
        final Intent intent = new Intent(context, MagazineWebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        context.startActivity(intent);
    }
    /**
     * Adds the withToolbar and needToken booleans on top of the five-argument form. Each key is
     * written whatever its value, so false arrives as an explicit false.
     */
    public static void startMagazineWebViewActivity(final Context context, final String webUrl, final String title,
                                                     final Bitmap bitmap, boolean isIntroduce, boolean withToolbar, boolean needToken) {
        final Intent intent = new Intent(context, MagazineWebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        intent.putExtra("withToolbar", withToolbar);
        intent.putExtra("needToken", needToken);
        context.startActivity(intent);
    }

    /**
     * Adds an identifier string under "identifier" on top of the seven-argument form. All other
     * keys and values match that form.
     */
    public static void startMagazineWebViewActivity(final Context context, final String webUrl, final String title,
                                                    final Bitmap bitmap, boolean isIntroduce, boolean withToolbar, boolean needToken, final String identifier) {
        final Intent intent = new Intent(context, MagazineWebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        intent.putExtra("withToolbar", withToolbar);
        intent.putExtra("needToken", needToken);
        intent.putExtra("identifier", identifier);
        context.startActivity(intent);
    }

    /**
     * DFUniversalWebViewActivity launch with flags ORed in after the extras; flags do not affect
     * the extras written before them.
     */
    public static void startUniversalWebViewActivity(final Context context, final String webUrl, final String title,
                                                     final Bitmap bitmap, boolean isIntroduce, int flags) {
        final Intent intent = new Intent(context, DFUniversalWebViewActivity.class);
        intent.putExtra(UIHelper.WEB_VIEW_URL, webUrl);
        intent.putExtra(TITLE, title);
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        intent.putExtra("canShare", isIntroduce);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

// ------------------------------ End WebView activity ------------------------------

// ------------------------------ Search activity ------------------------------
    public static void startSearchActvity(final Context context) {
        final Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
// ------------------------------End Search activity ------------------------------

// ------------------------------ Collected music activity ------------------------------
    public static void startCollectedMusicsActivity(final Context context) {
        final Intent intent = new Intent(context, CollectedMusicsActivity.class);
        context.startActivity(intent);
    }
// ------------------------------End Collected music activity ------------------------------

// ------------------------------ Setting activity ------------------------------
    public static void startSettingActivity(final Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
// ------------------------------End Setting Activity ------------------------------

// ------------------------------ Setting activity ------------------------------
    public static void startSettingActivityLite(final Context context) {
        Intent intent = new Intent(context, SettingActivityLite.class);
        context.startActivity(intent);
    }
// ------------------------------End Setting Activity ------------------------------
// ------------------------------ Add play list activity ------------------------------
    public static void startAddPlayListActivityForResult(final Activity context) {
        final Intent intent = new Intent(context, AddPlayListActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_ADD_PLAY_LIST_ACTIVITY);
    }

    /**
     * Opens the same AddPlayListActivity without a request code, so no result comes back to the
     * caller.
     */
    public static void startAddNewPlayListActivity(final Activity context) {
        final Intent intent = new Intent(context, AddPlayListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes four strings under literal keys. playlistID is a String here, unlike the long id in
     * startPlayListActivity, so the editor reads it with getStringExtra.
     */
    public static void startEditPlaylistActivity(final Activity context, String name, String playlistID, String introduction, String cover){
        final Intent intent = new Intent(context, EditPlaylistSummaryActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("playlistID", playlistID);
        intent.putExtra("introduction", introduction);
        intent.putExtra("cover", cover);
        context.startActivity(intent);
    }
    /**
     * Named after its target class; passes the caller's current playlist count as an int under
     * "playlistSize".
     */
    public static void UserPlaylistActivity(final Activity context, int playlistSize){
        final Intent intent = new Intent(context, UserPlaylistActivity.class);
        intent.putExtra("playlistSize", playlistSize);
        context.startActivity(intent);
    }
// ------------------------------End Add play list activity ------------------------------

// ------------------------------ Add to play list activity ------------------------------

    public static void startAddToPlayListActivity(final Activity context, RMusic music) {
        final Intent intent = new Intent(context, AddToPlayListActivity.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

// ------------------------------End Add to play list activity ------------------------------

// ------------------------------ Download music activity ------------------------------

    public static void startDownloadMusicActivity(final Context context) {
        final Intent intent = new Intent(context, DownloadMusicActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End download music activity ------------------------------

// ------------------------------ Yikaitong activity ------------------------------

    public static void startYikaitongActivity(final Context context) {
        final Intent intent = new Intent(context, YikaitongActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ Vip info activity ------------------------------

    public static void startVIPInfoActivity(final Context context) {
        final Intent intent = new Intent(context, VIPInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The key is "VipOrZengliangbao" with a capital V while the parameter starts lowercase. The
     * receiver must match the key exactly to get the boolean rather than its default.
     */
    public static void startVipWebViewActivity(final Context context,boolean vipOrZengliangbao) {
        final Intent intent = new Intent(context, VipWebViewActivity.class);
        intent.putExtra("VipOrZengliangbao",vipOrZengliangbao);
        context.startActivity(intent);
    }

    public static void startBoughtListActivity(final Context context) {
        final Intent intent = new Intent(context, BoughtListActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Vip info activity ------------------------------

// ------------------------------ Subjects activity ------------------------------

    public static void startDownloadHistoryActivity(final Context context) {
        final Intent intent = new Intent(context, DownloadHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens SubjectListActivity with no extras; any subject choice happens inside that screen.
     */
    public static void startSubjectListActivity(final Context context) {
        final Intent intent = new Intent(context, SubjectListActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Subjects activity ------------------------------

// ------------------------------ Channel activity ------------------------------

    public static void startChannelActivity(final Context context) {
        final Intent intent = new Intent(context, ChannelActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Channel activity ------------------------------


// ------------------------------ Mobile login activity ------------------------------

    public static void startSMMobileLoginActivity(final Context context) {
        // Opens MobileSMLoginActivity with no extras, so the login screen starts from its own
        // defaults.
        final Intent intent = new Intent(context, MobileSMLoginActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Mobile login activity ------------------------------

    public static void startRecentPlayMusicActivity(final Context context) {
        final Intent intent = new Intent(context, RecentPlayMusicActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ Edit info activity ------------------------------

    public static void startEditInfoActivity(final Context context) {
        final Intent intent = new Intent(context, EditInfoActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ Edit info activity ------------------------------

// ------------------------------ Change nick name activity ------------------------------

    public static void startChangeNickNameActivity(final Context context) {
        final Intent intent = new Intent(context, ChangeNickNameActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End change nick name activity------------------------------

// ------------------------------ Comment activity ------------------------------


    public static void startCommentActivity(final Context context, long contentId, String title,final String artists,final String img, boolean isFromScan) {
        final Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(KEY_ALBUM_ID, contentId);
        intent.putExtra(KEY_ALBUM_NAME, title);
        intent.putExtra(KEY_ARTISTS, artists);
        intent.putExtra(KEY_IMG, img);
        intent.putExtra(KEY_IS_FROM_SCAN, isFromScan);
        context.startActivity(intent);
    }

    /**
     * Passes only the id under KEY_ALBUM_ID. HotCommentActivity gets no title, artists or image
     * extras, unlike CommentActivity.
     */
    public static void startHotCommentActivity(final Context context, long contentId) {
        final Intent intent = new Intent(context, HotCommentActivity.class);
        intent.putExtra(KEY_ALBUM_ID, contentId);
        context.startActivity(intent);
    }

// ------------------------------ End comment activity ------------------------------

// ------------------------------ Device activity ------------------------------

    public static void startDeviceActivity(final Context context, int flag) {
        // flag is an int under "DeviceFlag" and must be read with getIntExtra; when it is absent,
        // the reader's default applies.
        final Intent intent = new Intent(context, DeviceActivity.class);
        intent.putExtra("DeviceFlag", flag);
        context.startActivity(intent);
    }

// ------------------------------ End Device activity ------------------------------

// ------------------------------ Shop activity ------------------------------

    public static void startShopActivity(final Context context) {
        final Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Shop activity ------------------------------

// ------------------------------ Wallet activity ------------------------------

    public static void startWalletActivity(final Context context) {
        final Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }
    /**
     * Opens ActivateCouponActivity with no extras, from any Context.
     */
    public static void startActivateCouponActivity(final Context context){
        Intent intent = new Intent(context,ActivateCouponActivity.class);
        context.startActivity(intent);
    }

    public static void startWalletTradeRecordActivity(final Context context) {
        final Intent intent = new Intent(context, WalletTradeRecordActivity.class);
        context.startActivity(intent);
    }

    public static void startWalletPresentRecordActivity(final Context context) {
        final Intent intent = new Intent(context, WalletPresentRecordActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End wallet activity ------------------------------

// ------------------------------ shop charge activity ------------------------------

    public static void startWalletRechargeActivity(final Context context, float extraAccountBalance) {
        // The balance is a float under "extraBalance", so WalletRechargeActivity must use
        // getFloatExtra. Reading it with getDoubleExtra hits a type mismatch and returns the
        // default.
        final Intent intent = new Intent(context, WalletRechargeActivity.class);
        intent.putExtra("extraBalance", extraAccountBalance);
        context.startActivity(intent);
    }
// ------------------------------ End shop charge activity ------------------------------


// ------------------------------ confirm trade activity ------------------------------

    public static void startConfirmTradeActivity(final Context context, String goodsName, float price, long contentId) {
        // Price stays a float: for example, 9.9f is stored as a Float and must be read with
        // getFloatExtra. contentId is a long under "contentId", the same key name that
        // startChooseMusicToPlaylistActivity uses.
        final Intent intent = new Intent(context, ConfirmTradeActivity.class);
        intent.putExtra("goodsName", goodsName);
        intent.putExtra("price", price);
        intent.putExtra("contentId", contentId);
        context.startActivity(intent);
    }
// ------------------------------ End confirm trade activity ------------------------------

// ------------------------------ Profile activity ------------------------------

    public static void startProfileActivity(final Context context) {
        // Opens ProfileActivity with no extras; the screen gathers its own data.
        final Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End Profile activity ------------------------------

// ------------------------------ Downloading activity ------------------------------

    public static void startDownloadingActivity(final Context context) {
        // Opens DownloadingActivity with no extras, separate from DownloadMusicActivity and
        // DownloadHistoryActivity.
        final Intent intent = new Intent(context, DownloadingActivity.class);
        context.startActivity(intent);
    }

// ------------------------------ End downloading activity ------------------------------

// ------------------------------ play local music activity ------------------------------
    public static void startPlayLocalMusic(){

    }

// ------------------------------ End play local music activity ------------------------------


    public static void startServiceAgreement(Context context){
        // Opens WebUrlActivity on the fixed service agreement page.
        Intent intent = new Intent();
        // setClass on an empty Intent targets WebUrlActivity just as the two-argument constructor
        // does in the other launchers.
        intent.setClass(context, WebUrlActivity.class);
        // WebUrlActivity reads the address under the literal "url", not WEB_VIEW_URL.
        intent.putExtra("url","http://www.vendor.example/privacy/android2022protcol.html");
        // getColor resolves the color resource now, against the caller's resources, so the
        // receiver gets an ARGB int and not a resource id.
        intent.putExtra("bgbackground", context.getResources().getColor(R.color.colorWhite));
        context.startActivity(intent);
    }


    /**
     * Same pattern as startServiceAgreement with a different fixed page. The WebUrlActivity
     * launchers differ only in the "url" string they send.
     */
    public static void startPrivacy(Context context){
        Intent intent = new Intent();
        intent.setClass(context, WebUrlActivity.class);
        intent.putExtra("url","http://www.vendor.example/privacy/android2022privacy.html");
        intent.putExtra("bgbackground", context.getResources().getColor(R.color.colorWhite));
        context.startActivity(intent);
    }


    /**
     * mvId is a boxed Long, so putExtra resolves to its Serializable overload and stores a Long. A
     * null id is stored as null. Name and introduction are strings under "param_"-prefixed keys.
     */
    public static void startMVActivity(final Context context,Long mvId,String mvName,String mvIntroduce){
        final Intent intent = new Intent(context, MVActivity.class);
        intent.putExtra("param_mv_id", mvId);
        intent.putExtra("param_mv_name", mvName);
        intent.putExtra("param_mv_introduce", mvIntroduce);
        context.startActivity(intent);
    }


    /**
     * Opens WebUrlActivity on another fixed page, with a white background color passed as an int
     * under "bgbackground".
     */
    public static void startPartners(final Context context){
        Intent intent = new Intent();
        intent.setClass(context, WebUrlActivity.class);
        intent.putExtra("url","http://www.vendor.example/privacy/android2022sdk.html");
        intent.putExtra("bgbackground", context.getResources().getColor(R.color.colorWhite));
        context.startActivity(intent);
    }

    /**
     * Same WebUrlActivity pattern with its own fixed page. The receiver again gets "url" and the
     * resolved white color int.
     */
    public static void startBasicMode(final Context context){
        Intent intent = new Intent();
        intent.setClass(context, WebUrlActivity.class);
        intent.putExtra("url","http://vendor.example/privacy/base_mode.html");
        intent.putExtra("bgbackground", context.getResources().getColor(R.color.colorWhite));
        context.startActivity(intent);
    }

}
