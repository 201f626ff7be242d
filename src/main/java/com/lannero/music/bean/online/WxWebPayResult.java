/*
 * A url string and a referer string, both read-only and null until filled.
 */
package com.lannero.music.bean.online;

public class WxWebPayResult {
    private String url;
    private String referer;

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }
}
