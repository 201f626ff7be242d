/*
 * Holds the numeric result code of a password reset reply.
 */
package com.lannero.music.bean.mobile_login_register_reset;

public class MobileResetPasswordInfo {
    private int result;

    public int getResult() {
        return result;
    }
}
