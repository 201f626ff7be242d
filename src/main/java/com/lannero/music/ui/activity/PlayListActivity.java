/*
 * Shows one playlist: it sets the toolbar title from the "playListName" extra and hosts a
 * PlayListFragment for the "playListId" extra in the container, and the back area closes the
 * screen.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.fragment.PlayListFragment;
import com.lannero.music.util.ActivityUtils;

public class PlayListActivity extends TranslucentStatusBarPlayingBarActivity {
    private TextView tv_toolbar_title;

    private RelativeLayout toolbar_back;


    @Override
    public void findViews() {
        super.findViews();
        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_toolbar_title.setText(getIntent().getCharSequenceExtra("playListName"));
        // When the activity is recreated, the fragment manager has already restored the fragment,
        // so a new one is added only when the container is empty. The name extra must be present
        // here because toString is called on it; a missing id defaults to 0.
        PlayListFragment playListFragment = (PlayListFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        if (null == playListFragment) {
            // Create the fragment
            playListFragment = PlayListFragment.newInstance(getIntent().getLongExtra("playListId", 0)
                    , getIntent().getCharSequenceExtra("playListName").toString());
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager()
                    , playListFragment, R.id.container);
        }
    }

    @Override
    public void setViewListener() {
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListActivity.this.finish();
            }
        });
    }
}
