/*
 * Activity that adds a title bar with a back button on top of the playing-bar base, using the
 * activity_basefragment layout. findViews caches the title and back views, and tapping back
 * finishes the activity.
 */
package com.lannero.music.ui.base;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.ui.activity.TranslucentStatusBarPlayingBarActivity;

/**
 * 包含底部播放栏+标题栏的Activity
 */
public class BaseFragmentActivity extends TranslucentStatusBarPlayingBarActivity {

    private RelativeLayout toolbar_back;
    private TextView mTitleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_basefragment;
    }

    @Override
    public void findViews() {
        super.findViews();
        mTitleView = (TextView) findViewById(R.id.tv_title);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    /**
     * mTitleView is only set in findViews, so this must not be called before onCreate has run it.
     */
    protected void setToolbarTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * This does not call super.setViewListener, so only the back button listener is set here.
     */
    @Override
    public void setViewListener() {
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
