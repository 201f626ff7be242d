/*
 * Hosts a ChannelFragment in the fl_container view of its layout, and the toolbar back button
 * finishes the activity.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannero.music.R;
import com.lannero.music.fragment.ChannelFragment;

public class ChannelActivity extends TranslucentStatusBarPlayingBarActivity {

    private RelativeLayout toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // This runs after super.onCreate, which must already have set the layout from getLayoutId
        // so that fl_container and toolbar_back exist.
        transaction.add(R.id.fl_container, new ChannelFragment());
        transaction.commit();


        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_channel;
    }

}
