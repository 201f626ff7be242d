/*
 * Holds one int result code that nothing in the class sets, so it stays 0 unless filled from
 * outside.
 */
package com.lannero.music.bean.online;

public class BaseResult {
    private int result;

    public int getResult() {
        return result;
    }
}
