/*
 * Holds one boolean result, read through isResult and false by default.
 */
package com.lannero.music.bean.online;

public class Result {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
