package com.lannero.music.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paths of the signed order and meal services (resolved on the server base URL by
 * SignaturGenUtil.createurl) and the parameter sets the app posts. Every set names the account
 * the request is for.
 */
public class Config {
    public static final String ORDER_ALBUM_MUSIC = "/api/order";
    public static final String GET_NEW_MONTHLY_PRODUCT = "/api/vip/monthly";
    public static final String GET_MONTHLY_DOWNLOADPRODUCT = "/api/vip/download";
    public static final String GET_ACCOUNT_BALANCE = "/api/wallet/balance";

    public static final String PROTOCOL_VERSION = "1.1";
    public static final int TERMINAL_TYPE = 20;

    private static String account() {
        return DataManager.getInstance().getAccountno();
    }

    /**
     * Parameters every signed request carries; callers may add their own before signing.
     */
    public static Map<String, Object> getCommonParams() {
        Map<String, Object> params = new TreeMap<>();
        params.put("accountNo", account());
        params.put("apikey", account());
        params.put("protocolver", PROTOCOL_VERSION);
        params.put("terminaltype", TERMINAL_TYPE);
        params.put("timestamp", System.currentTimeMillis());
        return params;
    }

    /**
     * The common parameters as text, for the streaming (monthly VIP) meal query.
     */
    public static TreeMap<String, String> getMonthlyMealParams() {
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, Object> entry : getCommonParams().entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    /**
     * The same set for the user's download meal query.
     */
    public static TreeMap<String, String> getUserMealParams() {
        return getMonthlyMealParams();
    }

    /**
     * type 1 = album, 2 = track.
     */
    public static Map<String, String> getCollectMusicOrAlbumParams(long id, int type) {
        Map<String, String> params = accountParams();
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        return params;
    }

    public static Map<String, String> getDeleteMusicOrAlbumCollectionParams(long id, int type) {
        return getCollectMusicOrAlbumParams(id, type);
    }

    public static Map<String, String> getDeleteMusicFromPlaylistParams(long playlistId, long musicId) {
        Map<String, String> params = accountParams();
        params.put("playlistId", String.valueOf(playlistId));
        params.put("musicId", String.valueOf(musicId));
        return params;
    }

    public static Map<String, String> getDeletePlaylistParams(long playlistId) {
        Map<String, String> params = accountParams();
        params.put("playlistId", String.valueOf(playlistId));
        return params;
    }

    public static Map<String, String> getRenamePlaylistParams(long playlistId, String name) {
        Map<String, String> params = getDeletePlaylistParams(playlistId);
        params.put("name", name);
        return params;
    }

    /**
     * task is the finished task's name, e.g. "share".
     */
    public static Map<String, String> getDoTaskParams(String task) {
        Map<String, String> params = accountParams();
        params.put("task", task);
        return params;
    }

    public static Map<String, String> getBuyAlbumOrSingleByHifibiPostParams(long contentId) {
        Map<String, String> params = accountParams();
        params.put("contentId", String.valueOf(contentId));
        return params;
    }

    private static Map<String, String> accountParams() {
        Map<String, String> params = new HashMap<>();
        params.put("accountno", account());
        return params;
    }
}
