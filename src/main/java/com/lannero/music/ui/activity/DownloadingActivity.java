package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lannero.music.R;
import com.lannero.music.fragment.downloadmusic.DownloadingFragment;
import com.lannero.music.util.ActivityUtils;

/**
 * Running downloads, reached from the "downloading" banner of the downloaded lists: hosts
 * DownloadingFragment (pause, resume, retry, clear) above the playing bar.
 */
public class DownloadingActivity extends TranslucentStatusBarPlayingBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has restored the fragment already.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_downloading) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), DownloadingFragment.getInstance(), R.id.fl_downloading);
        }
    }

    @Override
    public void setViewListener() {
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
