/*
 * Result of a bind: an int result, a long account number, and phone number, unionid, wxname and
 * wxavatar strings, all read-only.
 */
package com.lannero.music.bean.phonelogin;

public class BindWxResult {
    private int result;
    /**
     * accountNo is a long here, but RequestPlaylistBean takes it as a String.
     */
    private long accountNo;
    private String phoneNumber;
    private String unionid;
    private String wxname;
    private String wxavatar;

    public int getResult() {
        return result;
    }

    public long getAccountNo() {
        return accountNo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWxname() {
        return wxname;
    }

    public String getWxavatar() {
        return wxavatar;
    }
}
