/*
 * Holds the result of this reply, read as text rather than number.
 */
package com.lannero.music.bean.mobile_login_register_reset;

public class UregisterInfo {
    private String result;

    public String getResult() {
        return result;
    }
}
