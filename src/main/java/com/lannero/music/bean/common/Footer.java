package com.lannero.music.bean.common;

/**
 * Last item of a MultiType list; loading tells the footer binder to show the loading view.
 */
public class Footer {
    private boolean loading;

    public Footer(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
