/*
 * A small fragment with a single button that opens PlayerActivity. It inflates its layout once and
 * returns the same root view on later onCreateView calls, setting rootView before calling the base
 * onCreateView. While resumed, it keeps a broadcast receiver registered for MusicService play,
 * pause and stop actions.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannero.music.R;
import com.lannero.music.core.MusicService;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.base.BaseFragment;

public class QuickPlayerFragment extends BaseFragment {

    private ImageView ivQuickPlayer;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public QuickPlayerFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only while rootView is null, so a re-created view hierarchy reuses the
        // earlier root and its bound views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_quick_player, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicService.ACTION_PAUSE);
        intentFilter.addAction(MusicService.ACTION_PLAY);
        intentFilter.addAction(MusicService.ACTION_STOP);
        // Registered here and unregistered in onPause, so the pair must stay balanced;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        mAttachedActivity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAttachedActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public void findViews() {
        // Runs against rootView, so it needs the layout to be inflated first.
        ivQuickPlayer = (ImageView) rootView.findViewById(R.id.iv_quick_player);
    }

    @Override
    public void setViewListener() {
        ivQuickPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player page with no extras and no shared-element transition.
                Intent intent = new Intent(mAttachedActivity, PlayerActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void processExtraData() {

    }
}
