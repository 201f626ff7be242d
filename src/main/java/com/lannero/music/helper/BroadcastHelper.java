/*
 * Holds the intent action strings and extra keys that the app's components use to notify each
 * other, plus static helpers to send and receive them. Senders call the sendBroadcast overloads,
 * and all of them deliver through the context returned by AppContext.getMyContext(). Receivers
 * register their IntentFilter through registerAppReceiver. An action reaches a receiver only if
 * the sender's string equals one in the receiver's filter, so these constants are the contract
 * shared by both sides. sendLoginSuccessBroadcast sends the same action both implicitly and
 * explicitly.
 */
package com.lannero.music.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.lannero.music.app.AppContext;
import com.lannero.music.receiver.LoginReceiver;

/**
 * Has only static members and keeps no state, so callers use it without an instance.
 */
public class BroadcastHelper {

    /**
     * IntentFilter matching compares action values as exact text. Renaming a constant affects only
     * Java references, but changing its value cuts off any sender or receiver that still uses the
     * old text.
     */
    public static final String FAILURE_ACTION_WXLOGIN = "com.lannero.music.wxlogin.failure";

    public static final String AUTH_DENIED_WXLOGIN = "com.lannero.music.wxlogin.denied";

    public final static String SUCCESS_LOGIN_MOBILE =
            "com.lannero.music.mobilelogin.success";

    public final static String FAILURE_LOGIN_MOBILE =
            "com.lannero.music.mobilelogin.failure";

    public static final String FILTER_ACTION_WXLOGIN_ERROR = "com.lannero.music.upnp.wxlogin";

    public static final String UPDATE_PLAYLIST_INFO = "com.lannero.music.playlist.info";

    public static final String ADD_PLAYLIST_SINGLE_SONG_SUCCESSS = "com.lannero.music.playlist.single.song.add";

    public static final String DELETE_PLAYLIST_SUCCESSS = "com.lannero.music.playlist.delete";

    public static final String DELETE_PLAYLIST_SINGLE_SONG_SUCCESSS = "com.lannero.music.playlist.single.song.delete";

    public static final String FILTER_ACTION_SWITCH_SONG = "com.lannero.music.core.MusicService.switchSong";

    public static final String FILTER_ACTION_CHANGE_PLAYSTATUS = "MusicService.changePlayStatus";

    public static final String FILTER_ACTION_SWITCH_PLAY_MODE = "com.lannero.music.core.MusicService.switchPlayMode";

    public static final String FILTER_ACTION_UPDATE_PLAYLIST = "com.lannero.music.core.OnlinePlayer.updatePlaylist";

    public static final String FILTER_ACTION_CHANGE_MUSIC = "com.lannero.chang.playingMusic";

    /**
     * Multi-choice list actions cover toggling one item, selecting all, cancelling all, and
     * entering or leaving delete mode in the downloaded list; senders and list screens must use
     * these exact strings.
     */
    public static final String FILTER_ACTION__MUL_CHOICE_ITEM_CHECKBOX_SELECT_CANCEL = "com.lannero.mulchoice.item.checkbox.selectorcancel.todownload";

    public static final String FILTER_ACTION_MUL_CHOICE_SELECT_ALL = "com.lannero.mulchoice.selectall";

    public static final String FILTER_ACTION_MUL_CHOICE_CANCEL_ALL = "com.lannero.mulchoice.cancelall";

    public static final String FILTER_ACTION_MUL_CHOICE_DOWNLOADED_TO_DELETE = "com.lannero.mulchoice.downloaded.selecttodelete";

    public static final String FILTER_ACTION_MUL_CHOICE_DOWNLOADED_CANCEL_DELETE = "com.lannero.mulchoice.downloaded.canceldelete";

    public static final String FILTER_ACTION_SYN_MEDIA = "com.lannero.control.box.synMedia";

    public static final String FILTER_ACTION_REFRESH_WEBPAGE = "com.lannero.music.receiver.refresh_webpage";

    public static final String FILTER_ACTION_DISMISS_POPUP_WINDOW = "com.lannero.music.receiver.dismissPopupWindow";

    public static final String FILTER_ACTION_SHOW_USER_VIEW = "com.lannero.music.receiver.showUserView";

    public static final String FILTER_ACTION_NETWORK_INVALID = "com.lannero.music.core.MusicService.networkInvalid";

    public static final String FILTER_ACTION_LOAD_WX_USER_INFO = "com.lannero.music.receiver.loadWxUserInfo";

    public static final String FILTER_ACTION_LOAD_MOBILE_USER_INFO = "com.lannero.music.receiver.loadMobileUserInfo";

    public static final String FILTER_ACTION_LOAD_VIP_INFO = "com.lannero.music.receiver.loadVIPInfo";

    public static final String FILTER_ACTION_NOT_BOUGHT_24BIT = "com.lannero.music.receiver.NOT_BOUGHT_24BIT";

    public static final String FILTER_ACTION_LOAD_BOUGHT_24BIT_ALBUM = "com.lannero.music.receiver.loadBought24bitAlbum";

    public static final String FILTER_ACTION_LOGIN = "com.lannero.music.receiver.login";

    public static final String FILTER_ACTION_LOGOUT = "com.lannero.music.receiver.logout";

    public static final String FILTER_ACTION_SYNC_PLAY_LIST = "com.lannero.music.receiver.syncPlayList";

    public static final String FILTER_ACTION_CLEAN_PLAY_LIST = "com.lannero.music.receiver.cleanPlaylist";

    public static final String FILTER_ACTION_UPDATE_PLAYING_CACHE_PROGRESS = "com.lannero.music.receiver.updatePlayingCacheProgress";

    public static final String FILTER_ACTION_DOWNLOAD_NOT_NETWORK = "com.lannero.download.notnetwork";
    public static final String FILTER_ACTION_DOWNLOADTASK_FINISH = "com.lannero.downloadtask.finish";
    public static final String FILTER_ACTION_LOGIN_SUCCESS = "com.lannero.music.login.success";

    public static final String FILTER_ACTION_REMOVE_ALBUM_COLLECTION = "com.lannero.music.receiver.remove_album_collection";

    public static final String FILTER_ACTION_COLLECT_ALBUM = "com.lannero.music.receiver.collect_album";

    public static final String FILTER_ACTION_UPDATE_FINISH_DOWNLOADED_LIST = "com.lannero.update.downloadedlist";
    public static final String FILTER_ACTION_DLNA_STATE_CHANGED = "com.lannero.music.action.DLNA_STATE_CHANGED";
    /**
     * A signature permission that only this app holds (declared in the manifest).
     */
    public static final String PERMISSION_APP_BROADCAST = "com.lannero.music.permission.APP_BROADCAST";
    /**
     * This is an extra key, not an action: it puts an album id on an intent, and receivers read it
     * back with the same key.
     */
    public static final String EXTRA_ALBUM_ID = "albumId";

    public static final String FILTER_ACTION_UPDATE_DOWNLOADING_COUNT = "com.lannero.update.downloading.count";

    public static final String FILTER_ACTION_UPDATE_DELETE_DOWNLOADED_TASK = "com.lannero.update.delete.downloaded.task";

    public static final String FILTER_ACTION_UPDATE_DELETE_DOWNLOAD_TASK = "com.lannero.update.delete.task";
    public static final String FILTER_ACTION_MUL_CHOICE_MULCHOICE = "com.lannero.mulchoice.mulchoice.onclick";

    public static final String FILTER_ACTION_MUL_CHOICE_CANCEL_MULCHOICE = "com.lannero.mulchoice.mulchoice.cancel.onclick";

    public static final String FILTER_ACTION_UPDATE_DOWNLOAD_MUSIC = "com.lannero.update.download.music";

    public static final String FILTER_ACTION_UPDATE_LAST_DOWNLOADING_TASK = "com.lannero.update.last_downloading_task";

    public static final String FILTER_ACTION_Update_ThemeList = "com.lannero.local.update.ThemeList";
    public static final String FILTER_ACTION_Update_AlbumList = "com.lannero.local.update.AlbumList";
    public static final String FILTER_ACTION_Update_MusicList = "com.lannero.local.update.MusicList";


    /**
     * Registers a receiver for the app's own actions so that other apps cannot send to it: not
     * exported from API 33, and before that only for senders holding PERMISSION_APP_BROADCAST.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older devices use the
        // permission-guarded overload instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A null scheduler makes onReceive run on the main thread, and the permission argument
            // limits which senders the system will deliver from.
            context.registerReceiver(receiver, filter, PERMISSION_APP_BROADCAST, null);
        }
    }

    /**
     * Sends an intent that carries only the action, with no extras and no required receiver
     * permission, after logging the action at debug level.
     */
    public static void sendBroadcast(String action) {
        Log.d("BroadcastHelper", "sendBroadcast: " + action);
        AppContext.getMyContext().sendBroadcast(new Intent(action));
    }

    /**
     * Ordered delivery gives the intent to matching receivers one at a time by filter priority,
     * and any of them may abort it. The null argument means no receiver permission is needed. The
     * log line uses the same sendBroadcast label as the plain send.
     */
    public static void sendOrderedBroadcast(String action){
        Log.d("BroadcastHelper", "sendBroadcast: " + action);
        AppContext.getMyContext().sendOrderedBroadcast(new Intent(action),null);
    }

    /**
     * Wraps a single string extra under extraKey. It goes through the Intent overload, so unlike
     * the action-only send it writes no log line.
     */
    public static void sendBroadcast(String action, String extraKey, String param) {
        Intent intent = new Intent(action);
        intent.putExtra(extraKey, param);
        sendBroadcast(intent);
    }


    /**
     * This is the lowest-level send used by the other overloads. The intent is passed on as given,
     * so any component, extras or flags set by the caller are kept.
     */
    public static void sendBroadcast(Intent intent) {
        AppContext.getMyContext().sendBroadcast(intent);
    }

    /**
     * Sends FILTER_ACTION_LOGIN_SUCCESS twice: first as an implicit intent matched against
     * registered filters, then as an explicit intent naming LoginReceiver, so that class gets it
     * by component.
     */
    public static void sendLoginSuccessBroadcast() {
        Intent intent = new Intent(FILTER_ACTION_LOGIN_SUCCESS);
        BroadcastHelper.sendBroadcast(intent);
        // A new Intent is built instead of changing the first one, so the component set here has
        // no effect on the implicit send above.
        intent = new Intent(AppContext.getMyContext(), LoginReceiver.class);
        intent.setAction(FILTER_ACTION_LOGIN_SUCCESS);
        BroadcastHelper.sendBroadcast(intent);
    }
}
