package com.lannero.music.widget;

import android.view.View;

/**
 * A title bar with a left, a middle and a right part. initTitleBarView finds the child views
 * first, then each handler fills its part.
 */
public interface IAdapterView {
    void initTitleBarView(View view);

    void handlerLeft();

    void handlerMiddle();

    void handlerRight();
}
