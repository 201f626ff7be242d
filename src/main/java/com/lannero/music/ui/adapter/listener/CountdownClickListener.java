/*
 * Closes the given popup menu, then starts the countdown screen from the given activity with an
 * intent carrying no extras.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.ui.activity.CountdownActivity;

public class CountdownClickListener implements View.OnClickListener {
    private PopupWindow menu;
    private Activity activity;
    public CountdownClickListener(Activity activity, PopupWindow menu) {
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Neither field is null-checked, so both constructor arguments must be non-null.
        menu.dismiss();
        activity.startActivity(new Intent(activity, CountdownActivity.class));

    }
}
