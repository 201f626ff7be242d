package com.lannero.music.interf;

/**
 * The three set-up hooks a screen runs, in this order, once its views exist. processExtraData
 * (reading the starting intent or arguments) is optional: a screen with nothing to read leaves it
 * out.
 */
public interface BaseViewInterface {
    void findViews();

    void setViewListener();

    default void processExtraData() {
    }
}
