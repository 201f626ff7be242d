/*
 * Plain mutable holder of three public flags reporting one ad slot's outcome.
 */
package com.lannero.music.entity;

/**
 * 用于封装广告的信息
 * 不拉取广告时，默认isCompleted为true，其余字段为false
 */

public class WMADResponse {

    // 是否有广告曝光
    public boolean isExposured = false;

    //广告位是否结束
    public boolean isCompleted = true;

    public boolean isSuccess = false;

}
