/*
 * Variant of the player-bar screen with a white theme. findViews runs the parent's setup first. It
 * then installs the toolbar as the support action bar, applies the white background drawable to
 * the inherited background_layout view and colours the status bar white. setReturnButton is a
 * separate helper that makes the toolbar's navigation click finish the activity.
 */
package com.lannero.music.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.R;

public class TranslucentStatusBarPlayingBarActivity extends PlayingBarActivity {
    protected Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        // The parent's view setup runs before the background is applied to the inherited
        // background_layout.
        super.findViews();
        initToolBar();
        initBackground(background_layout,R.drawable.background_white);
        StatusBarCompat.compat(this, getResources().getColor(R.color.color_white));
    }

    private void initBackground(View back_layout,int id){
        back_layout.setBackgroundResource(id);
    }


    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only pre-KitKat devices get their top margin reset to zero; newer ones keep the layout's
        // margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
            layoutParams.topMargin = 0;
            toolbar.setLayoutParams(layoutParams);
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void setReturnButton(){
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Only the navigation click is wired here, and the home-as-up flag stays off.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
