package com.lannero.music.util;

import com.lannero.music.helper.http.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs requests to the order, meal and storage services. The device key of an account is
 * md5(accountNo + APP_SECRET). A signed URL carries every parameter plus
 * sign = md5("k1=v1&k2=v2...&key=" + deviceKey), the pairs sorted by name with their raw values.
 */
public class SignaturGenUtil {
    public static final String APP_SECRET = "lannero-music-android";
    private static final String KEY_PREFIX = "deviceKey_";

    /**
     * The account's device key, worked out once and kept in the preferences.
     */
    public static String getAndSetDeviceKey(String accountno) {
        String account = accountno == null ? "" : accountno;
        DataManager dataManager = DataManager.getInstance();
        String key = dataManager.getString(KEY_PREFIX + account, "");
        if (key.isEmpty()) {
            key = md5(account + APP_SECRET);
            dataManager.putString(KEY_PREFIX + account, key);
        }
        return key;
    }

    /**
     * url may be a path on the server or an absolute address; null parameter values are left out.
     */
    public static String createurl(String url, Map<String, ?> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                sorted.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        StringBuilder plain = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            query.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
        }
        plain.append("key=").append(key);
        query.append("sign=").append(md5(plain.toString()));
        String full = HttpHelper.resolve(url);
        return full + (full.indexOf('?') < 0 ? '?' : '&') + query;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
