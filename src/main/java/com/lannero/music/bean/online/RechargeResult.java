/*
 * An int result code paired with an errMsg string, both read-only.
 */
package com.lannero.music.bean.online;

public class RechargeResult {
    private int result;
    private String errMsg;

    public int getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
