/*
 * Same shape as BaseResult: one int result, read-only and 0 by default.
 */
package com.lannero.music.bean.online;

public class ResultForInt {
    private int result;

    public int getResult() {
        return result;
    }
}
