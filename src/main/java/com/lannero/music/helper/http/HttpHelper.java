/*
 * Builds the request addresses the app sends to one backend, and runs a few blocking GETs. Every
 * builder goes through api, which resolves a path against getServerUrl and appends url-encoded
 * query pairs. Many builders also add the account number, read from DataManager on each call, so
 * the same builder gives a different address before and after login. The base URL is looked up on
 * every call, and only the asset file's value is cached in a static field. The request methods
 * block the calling thread, so Android forbids calling them on the main thread.
 */
package com.lannero.music.helper.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.Network.RequestResult;
import com.lannero.music.app.AppContext;
import com.lannero.music.util.DataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.Response;

/**
 * URL builders for the app's backend, all on one base URL, plus a few blocking requests for code
 * that already runs off the main thread. The base URL is, in this order: the one a run set with
 * setServerUrl, the system property "lannero.server.url", or server.url in assets/server.properties.
 * The backend stand-in (stubs/server) serves every path built here.
 */
public class HttpHelper {
    /**
     * Log tag used only by getFlacStreamRequestResult.
     */
    private static final String TAG = "HttpHelper";
    /**
     * System property that getServerUrl checks when no URL was set with setServerUrl; it is read
     * on each lookup and never cached.
     */
    public static final String SERVER_URL_PROPERTY = "lannero.server.url";

    /**
     * Base URL set by setServerUrl, stored without trailing slashes; null or empty means not set,
     * and the lookup then falls through to the property and the asset.
     */
    private static String sServerUrl;
    /**
     * Cached server.url from the asset. It stays null after a failed read, so the next lookup
     * tries the file again, while an empty value, once read, is kept.
     */
    private static String sAssetsServerUrl;

    // ---------------------------------------------------------------- base URL

    public static synchronized void setServerUrl(String url) {
        // Trailing slashes are stripped so that resolve always adds exactly one; for example
        // "base/" becomes "base". Passing null or a blank string clears the override.
        sServerUrl = trimSlash(url);
    }

    /**
     * Synchronized with setServerUrl on the class lock, so a lookup never sees a half-made
     * override and only one thread at a time loads the asset file.
     */
    public static synchronized String getServerUrl() {
        if (!TextUtils.isEmpty(sServerUrl)) {
            return sServerUrl;
        }
        String property = System.getProperty(SERVER_URL_PROPERTY);
        if (!TextUtils.isEmpty(property)) {
            return trimSlash(property);
        }
        if (sAssetsServerUrl == null) {
            Properties properties = new Properties();
            // The asset is read through AppContext's context, so that context must already exist.
            // An unreadable file becomes an unchecked exception, which every URL builder passes on
            // to its caller.
            try (InputStream in = AppContext.getMyContext().getAssets().open("server.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("assets/server.properties can't be read", e);
            }
            // A missing server.url key caches an empty base, and resolve then yields the bare
            // path, such as "/api/discover".
            sAssetsServerUrl = trimSlash(properties.getProperty("server.url", ""));
        }
        return sAssetsServerUrl;
    }

    /**
     * An absolute http(s) URL is returned as it is; anything else is taken as a path on the server.
     */
    public static String resolve(String urlOrPath) {
        if (urlOrPath == null) {
            return null;
        }
        // Only these two prefixes count as absolute, and they are compared case-sensitively; any
        // other string, including one starting with "//", is treated as a server path.
        if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
            return urlOrPath;
        }
        // Adds a slash only when the path lacks one: with base "B", both "api/x" and "/api/x" give
        // "B/api/x".
        return getServerUrl() + (urlOrPath.startsWith("/") ? "" : "/") + urlOrPath;
    }

    private static String trimSlash(String url) {
        if (url == null) {
            return null;
        }
        // Whitespace is trimmed first, so "B/ " also loses its slash.
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Builds an address from a path and name/value pairs; every value is url-encoded.
     */
    private static String api(String path, Object... nameValues) {
        // Every caller passes a literal path, so resolve never returns null here.
        return appendQuery(resolve(path), nameValues);
    }

    private static String appendQuery(String url, Object... nameValues) {
        StringBuilder sb = new StringBuilder(url);
        // Chooses '&' when the address already has a query, as a full address passed to resolve
        // may.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // Reads the varargs as name, value pairs, and a trailing name without a value is dropped.
        // For example ("u", "id", 5, "q", "a b") gives "u?id=5&q=a+b". Names are appended as they
        // are; only values are encoded.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            sb.append(separator).append(nameValues[i]).append('=').append(encode(nameValues[i + 1]));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(Object value) {
        try {
            // A null value is sent as an empty value, so its name still appears in the query.
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String account() {
        // Read on every call rather than cached, so each address reflects the current login.
        return DataManager.getInstance().getAccountno();
    }

    // ---------------------------------------------------------------- account and device

    /**
     * The key the backend knows this user by: the account number once logged in, else empty.
     */
    public static String getApikey() {
        return account();
    }

    /**
     * 0 = no connection, 4 = mobile data, 5 = wifi or another unmetered link.
     */
    public static int getNetWorkType(Context context) {
        // A missing connectivity service, no active network, or a network that is not connected
        // all count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than TYPE_MOBILE, ethernet included, reports 5.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 4 : 5;
    }

    public static String getDeviceFlag(String version) {
        return api("/api/device/flag", "version", version);
    }

    // ---------------------------------------------------------------- app, start and home screens

    public static String getVersionInfoUrl() {
        return api("/api/app/version");
    }

    public static String getSelfUpdeteUrl() {
        return api("/api/app/update");
    }

    public static String getSwitchUrl(int versionCode) {
        return api("/api/app/switch", "versionCode", versionCode);
    }

    public static String getGrayShemeTag() {
        return api("/api/app/grey");
    }

    public static String getNewBootpageUrl() {
        return api("/api/ad/bootpage");
    }

    public static String getAdUrl() {
        return api("/api/ad/list");
    }

    public static String getDiscoverUrl() {
        return api("/api/discover");
    }

    public static String getSliderUri(long id) {
        return api("/api/slider", "id", id);
    }

    public static String getFocusColumsUri() {
        return api("/api/column/focus");
    }

    public static String getIntelligentRecommendUrl() {
        // Personalised: carries the current account number.
        return api("/api/recommend", "accountno", account());
    }

    public static String getNewsListUrl(int start, int count, int typeId) {
        // This list pages by start offset and count, while the comment, trade, present and
        // download-history lists page by page number instead.
        return api("/api/news/list", "type", typeId, "start", start, "count", count);
    }

    // ---------------------------------------------------------------- catalogue

    public static String getAlbumDetailUri(long id) {
        return api("/api/album/detail", "id", id, "accountno", account());
    }

    public static String getMusicDetailUri(String id) {
        return api("/api/music/detail", "id", id, "accountno", account());
    }

    public static String getPackDetailUri(long id) {
        // Builds exactly the same address as getSubjectUrl.
        return api("/api/subject/detail", "id", id);
    }

    public static String getSubjectUrl(long id) {
        return api("/api/subject/detail", "id", id);
    }

    public static String getSubjectListUrl() {
        return api("/api/subject/list");
    }

    public static String getCorrelativeAlbumUrl(long albumId) {
        return api("/api/album/related", "id", albumId);
    }

    /**
     * The first albums of one home-page column.
     */
    public static String getAlbumListUri(long columnId, int count) {
        return api("/api/column/albums", "id", columnId, "count", count);
    }

    /**
     * One page of albums: type 1 = albums of a category group, type 3 = albums of an artist.
     */
    public static String getAlbumListUri(int type, long id, int start, int count) {
        return api("/api/album/list", "type", type, "id", id, "start", start, "count", count);
    }

    public static String getMenuAlbumUrl(long menuId, int start, int count) {
        return api("/api/menu/albums", "id", menuId, "start", start, "count", count);
    }

    public static String getMoreTypeUrl(long menuId, String moreType, int start, int count) {
        // moreType is url-encoded like every value, so it may hold any text.
        return api("/api/menu/more", "id", menuId, "type", moreType, "start", start, "count", count);
    }

    public static String getAlbumGroupListUri() {
        return api("/api/album/groups");
    }

    public static String getArtistGroupListUri() {
        return api("/api/artist/groups");
    }

    public static String getArtistGroupDetailUri(String groupId, int start, int count) {
        return api("/api/artist/group", "id", groupId, "start", start, "count", count);
    }

    public static String getArtistDetailUri(long id) {
        return api("/api/artist/detail", "id", id);
    }

    /**
     * type 1 = albums, 5 = tracks; the keyword goes in the POST form as "key".
     */
    public static String getSearchUri(int type, int start, int count) {
        return api("/api/search", "type", type, "start", start, "count", count);
    }

    public static String getMVUrl(long mvId) {
        return api("/api/mv/detail", "id", mvId);
    }

    public static String getLyricsFeedback(long musicId) {
        return api("/api/lyric/feedback", "id", musicId, "accountno", account());
    }

    // ---------------------------------------------------------------- comments

    public static String getGetCommentUrl(long albumId, int page, int size) {
        return api("/api/comment/list", "albumId", albumId, "page", page, "size", size);
    }

    public static String getGetHotCommentUrl(long albumId, int page, int size) {
        return api("/api/comment/hot", "albumId", albumId, "page", page, "size", size);
    }

    public static String getAlbumCommentCountUrl(long albumId) {
        return api("/api/comment/count", "albumId", albumId);
    }

    public static String getUploadCommentUrl() {
        return api("/api/comment/add");
    }

    // ---------------------------------------------------------------- media streams

    /**
     * The track's MP3 address with the account attached; a HEAD on it follows redirects to the file.
     */
    public static String getMP3StreamUri(String listenUrl) {
        // Goes through resolve, so a full address from a track record works as well as a server
        // path; if that address already has a query, the account is joined with '&'.
        return appendQuery(resolve(listenUrl), "accountno", account());
    }

    /**
     * The track's FLAC address with the account attached. GET answers either the audio itself or
     * a JSON YunOssInfo naming where it is.
     */
    public static String getFlacStreamUri(String playUrl) {
        return appendQuery(resolve(playUrl), "accountno", account());
    }

    public static String getMVStreamUri(String mvUrl) {
        return appendQuery(resolve(mvUrl), "accountno", account());
    }

    /**
     * The query to append to a track's listen URL to download it for this key.
     */
    public static String getDownloadURL(String apikey) {
        // Returns only a query string starting with '?', to be appended to a listen URL. The key
        // is url-encoded, and a null key gives an empty accountno.
        return "?download=1&accountno=" + encode(apikey);
    }

    // ---------------------------------------------------------------- login and account

    public static String getRegisterGetIdentifyCodeURL(String phoneNumber) {
        return api("/api/sms/code", "phoneNumber", phoneNumber);
    }

    /**
     * A code for the phone of the signed-in account (used before closing the account).
     */
    public static String getRegisterCodeURL() {
        // The phone number is read from DataManager on each call; when none is stored, the request
        // goes out with an empty phoneNumber.
        return api("/api/sms/code", "phoneNumber", DataManager.getInstance().getString("phoneNumber", ""));
    }

    public static String getIdentifyIdentifyingCodeUrl() {
        return api("/api/sms/verify");
    }

    public static String getOneButtonLoginUrl() {
        return api("/api/user/login");
    }

    public static String getResetPassWordURl() {
        return api("/api/user/password/reset");
    }

    public static String getUnregisterURL(String code) {
        // The code from the SMS step is url-encoded together with the account.
        return api("/api/user/unregister", "accountno", account(), "code", code);
    }

    public static String getUploadHeadimgUrl() {
        return api("/api/user/avatar", "accountno", account());
    }

    public static String getUploadNicknameUrl() {
        return api("/api/user/nickname", "accountno", account());
    }

    public static String getBuyInfoRecordUrl() {
        return api("/api/user/bought", "accountno", account());
    }

    public static String getDownloadHistoryUrl(int page, int count) {
        return api("/api/user/downloads", "accountno", account(), "page", page, "count", count);
    }

    public static String getGetRecordUrl(String type) {
        return api("/api/task/record", "accountno", account(), "type", type);
    }

    public static String getDoTaskUrl() {
        return api("/api/task/do");
    }

    public static String getMissionCenterUrl() {
        // The /web paths sit beside /api on the same base URL and are built the same way.
        return api("/web/mission", "accountno", account());
    }

    public static String getInviteUrl() {
        return api("/web/invite", "accountno", account());
    }

    public static String getSignInUrl() {
        return api("/web/signin", "accountno", account());
    }

    // ---------------------------------------------------------------- collections and playlists

    public static String getCollectAlbumOrMusicUrl() {
        return api("/api/collection/add");
    }

    public static String getDeleteAlbumMusicCollectionUrl() {
        return api("/api/collection/delete");
    }

    public static String getAlbumCollecionUrl(int start, int count) {
        return api("/api/collection/albums", "accountno", account(), "start", start, "count", count);
    }

    public static String getMusicCollecionUrl(int start, int count) {
        return api("/api/collection/musics", "accountno", account(), "start", start, "count", count);
    }

    public static String getUserPlaylistUrl() {
        return api("/api/playlist/user");
    }

    public static String getUserPlaylistDetaillUrl() {
        return api("/api/playlist/detail");
    }

    public static String getUserPlaylistCreatelUrl() {
        return api("/api/playlist/create");
    }

    public static String getDeletePlaylistDetaillUrl() {
        return api("/api/playlist/remove");
    }

    public static String getChangePlaylistNameUrl() {
        return api("/api/playlist/name");
    }

    public static String getChangePlaylistIntroUrl() {
        return api("/api/playlist/intro");
    }

    public static String getChangePlaylistCoverUrl() {
        return api("/api/playlist/cover");
    }

    public static String getAddTracklUrl() {
        return api("/api/playlist/track/add");
    }

    public static String getDeleteTrackUrl() {
        return api("/api/playlist/track/delete");
    }

    public static String getSyncPlaylistUrl() {
        return api("/api/playlist/sync");
    }

    public static String getAllPlaylistListUrl(int start, int count) {
        return api("/api/playlist/all", "accountno", account(), "start", start, "count", count);
    }

    public static String getMusicByPlaylistUrl(int start, int count, long playlistId) {
        return api("/api/playlist/musics", "id", playlistId, "accountno", account(), "start", start, "count", count);
    }

    public static String getGetPlayListByIdUrl(long playlistId) {
        return api("/api/playlist/get", "id", playlistId, "accountno", account());
    }

    public static String getConvertAlbumToPlayList(long albumId, String name, String img) {
        // The name and cover address are url-encoded, so spaces or '&' in them cannot break the
        // query.
        return api("/api/playlist/fromalbum", "accountno", account(), "albumId", albumId, "name", name, "img", img);
    }

    public static String getDeletePlayListUrl(long playlistId) {
        return api("/api/playlist/drop", "accountno", account(), "id", playlistId);
    }

    public static String getDeletePlaylistNewUrl() {
        return api("/api/playlist/delete");
    }

    public static String getRenamePlaylistUrl() {
        return api("/api/playlist/rename");
    }

    public static String getDeleteMusicFromPlaylistUrl() {
        return api("/api/playlist/music/delete");
    }

    // ---------------------------------------------------------------- wallet, VIP and payment

    public static String getWalletInfoUrl() {
        return api("/api/wallet/info", "accountno", account());
    }

    public static String getCoinProductListUrl() {
        return api("/api/wallet/products");
    }

    public static String getTradeRecordUrl(int page, int size) {
        return api("/api/wallet/trades", "accountno", account(), "page", page, "size", size);
    }

    public static String getPresentCoinListUrl(int page, int size) {
        return api("/api/wallet/presents", "accountno", account(), "page", page, "size", size);
    }

    public static String getRechargeByMusicTicketUrl() {
        return api("/api/wallet/ticket");
    }

    public static String getBuyAlbumOrMusicByHifibiUrl(long contentId) {
        // Only the content id goes in the query; the account is not added here.
        return api("/api/wallet/buy", "contentId", contentId);
    }

    public static String getCustomerServiceUrl() {
        return api("/api/service/info");
    }

    public static String getBuy24bitAliPayUrl(long productId) {
        return api("/api/pay/alipay", "accountno", account(), "productId", productId);
    }

    public static String getCreateWxWebOrderUrl(String productId) {
        return api("/api/pay/wx", "accountno", account(), "productId", productId);
    }

    public static String getVipUrl() {
        return api("/api/vip/products", "accountno", account());
    }

    public static String getZengliangbaoUrl() {
        return api("/api/vip/downloadpacks", "accountno", account());
    }

    public static String getYouZanLoginUrl() {
        // Both shop addresses carry the account number read on each call.
        return api("/api/youzan/login", "accountno", account());
    }

    public static String getYouzanLogoutUrl() {
        return api("/api/youzan/logout", "accountno", account());
    }

    // ---------------------------------------------------------------- blocking requests

    /**
     * GET on the calling thread; the body of a 2xx answer, else null.
     */
    public static String getRequestResutlByGet(String url) {
        // Blocks until the request finishes.
        RequestResult result = QueryTask.doGetInSameThread(url);
        // For example, 200 or 204 returns the body, while 304, 404 or any code outside 200 to 299
        // gives null.
        return result.getCode() >= 200 && result.getCode() < 300 ? result.getResult() : null;
    }

    /**
     * The same for a signed storage/download address; the body (a YunOssInfo JSON) or null.
     */
    public static String getRequestResutlByGetDownload(String url) {
        // Takes the same path as a plain GET; only the name differs.
        return getRequestResutlByGet(url);
    }

    /**
     * GET on a FLAC stream address. When the answer is the audio itself its body is not read and
     * the result text is "music_file"; otherwise the result is the body (a YunOssInfo JSON).
     */
    public static RequestResult getFlacStreamRequestResult(String url) {
        try {
            // The url itself is also used as the request tag.
            Response response = OkHttpClientManager.getInstance().getDFOkHttpGetResponseWithTag(url, url);
            MediaType type = response.body() == null ? null : response.body().contentType();
            // The answer counts as audio only when it is successful, has a content type, and that
            // type is neither a JSON subtype nor text. So "audio/flac" or
            // "application/octet-stream" give music_file, while "application/json", "text/plain"
            // or an untyped body fall through to normal handling.
            if (response.isSuccessful() && type != null && !"json".equals(type.subtype())
                    && !"text".equals(type.type())) {
                // Closing without reading releases the connection without downloading the audio.
                response.close();
                return new RequestResult(response.code(), "music_file");
            }
            return OkHttpClientManager.getRequestResult(response);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getFlacStreamRequestResult " + url, e);
            // IO and runtime failures are logged and reported as code -1 with no result, so the
            // caller receives no exception for them.
            return new RequestResult(-1, null);
        }
    }
}
