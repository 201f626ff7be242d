/*
 * Wraps a single orderInfo string, read-only and null until filled.
 */
package com.lannero.music.bean.online;

public class DfimAliPayResult {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
