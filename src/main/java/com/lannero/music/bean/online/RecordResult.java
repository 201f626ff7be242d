/*
 * An int result and an int count, both read-only and 0 by default.
 */
package com.lannero.music.bean.online;

public class RecordResult {
    private int result;
    private int count;

    public int getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }
}
