/*
 * Holds one boolean resultCode, which is false until set from outside the class.
 */
package com.lannero.music.bean.online;

public class CommonPlaylistResult {
    private boolean resultCode;

    public boolean isResultCode() {
        return resultCode;
    }
}
