// Stand-in for the youth banner library 1.4 (not served by the registry), as the app's banner has it: hears a tap
// on the banner, with the page shown.
package com.youth.banner.listener;

import android.view.MotionEvent;
import android.view.View;

public interface OnBannerTounchListener {
    void onTouch(View view, MotionEvent event, int current);
}
