package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lannero.music.R;

/**
 * Bottom sheet that says whether wired (3.5 mm) headphones are plugged in. Same sheet as
 * OtgPopupWindow; only the title differs. The state is fixed when the popup is built.
 */
public class ThreePointFiveMMPopupWindow extends OtgPopupWindow {
    private final View parentView;
    private final boolean isConnected;

    public ThreePointFiveMMPopupWindow(View parentView, Activity context, boolean hasConnected) {
        super(parentView, context, hasConnected);
        this.parentView = parentView;
        this.isConnected = hasConnected;
    }

    @Override
    public void show() {
        TextView title = (TextView) getContentView().findViewById(R.id.tv_title);
        title.setText(isConnected ? "3.5mm耳机已插入" : "请插入3.5mm耳机");
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
