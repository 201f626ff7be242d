package com.lannero.music.bean.streammealinfo;

/**
 * Answer to an order (album, track or download). resultcode 5 (bought now) and 30 (already bought)
 * allow the download; any other code is a refusal, e.g. 10 not on sale, 11 no right or expired,
 * 15 bound user invalid, 512 VIP needed. result is the server's message.
 */
public class Resultcode {
    private int resultcode;
    private String result;

    public int getResultcode() {
        return resultcode;
    }

    public boolean canDownload() {
        return resultcode == 5 || resultcode == 30;
    }

    public int getRealCode() {
        return resultcode;
    }

    public String getRealResult() {
        return result;
    }
}
