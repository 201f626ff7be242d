/*
 * Base screen with a full-bleed background and a toolbar. onCreate applies the status-bar setting.
 * findViews then installs the toolbar as the support action bar, paints background_layout with the
 * background drawable and colours the status bar black. Subclasses inherit the toolbar and
 * background_layout fields.
 */
package com.lannero.music.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.ActionBarStatusUtil;

public class TranslucentStatusBarActivity extends BaseActivity {
    protected Toolbar toolbar;
    protected View background_layout;

    @Override
    public void processExtraData() {

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews() {
        // The toolbar is set up before the background and status bar colour are applied.
        initToolBar();
        background_layout=findViewById(R.id.background_layout);
        initBackground(background_layout,R.drawable.background);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBlack));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarStatusUtil.setDarkStatusWhite(activity, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initBackground(View back_layout,int id){
        back_layout.setBackgroundResource(id);
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Below KitKat the toolbar's top margin is forced to zero; from KitKat on, the margin from
        // the layout is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
            layoutParams.topMargin = 0;
            toolbar.setLayoutParams(layoutParams);
        }
        // The title is cleared and title display turned off, and the up arrow is hidden.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
