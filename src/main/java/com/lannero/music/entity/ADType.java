/*
 * Groups string constants for an ad business, media formats and ad placement kinds. Each set is
 * tied to a @StringDef annotation, so lint can check String parameters against it.
 */
package com.lannero.music.entity;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class ADType {

    public static final String BUSINESS_TAISI = "taisiad";

    public static final String AD_IMG = "img";
    public static final String AD_GIF = "gif";
    public static final String AD_VIDEO = "mp4";

    // 广告类型
    public static final String TS_AD_TYPE_BOOTPAGE = "bootpage";
    public static final String TS_AD_TYPE_BANNER   = "banner";
    public static final String TS_AD_TYPE_VIDEO    = "video";
    public static final String TS_AD_TYPE_EX_VIDEO = "ex_video";
    public static final String TS_AD_TYPE_TABLE_PLAQUE = "table_plaque";
    public static final String TS_AD_TYPE_FLOW     = "flow";

    /**
     * RetentionPolicy.SOURCE keeps these annotations out of the compiled classes; they only let
     * lint flag values outside the listed constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({BUSINESS_TAISI})
    public @interface ADBusiness{}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AD_VIDEO, AD_IMG, AD_GIF})
    public @interface OtherADType{}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TS_AD_TYPE_BOOTPAGE, TS_AD_TYPE_BANNER, TS_AD_TYPE_VIDEO, TS_AD_TYPE_EX_VIDEO, TS_AD_TYPE_TABLE_PLAQUE, TS_AD_TYPE_FLOW})
    public @interface ADTypeDef{}




}
