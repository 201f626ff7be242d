/*
 * Launch screen that waits briefly, fetches boot-page ads, may show one and then opens
 * Main2Activity. On the first pass onResume posts loadAd after 600 ms; loadAd hands the first ad
 * to showAD, or falls back to the plain countdown on an empty list or an error.
 * startAutoToMainActivity stores its runnable in delayToMainActivity, which onPause cancels and
 * onResume posts again with the full delay. toMainActivity always finishes the splash, so back
 * does not return here.
 */
package com.lannero.music.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.Ad;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.ActionBarStatusUtil;

import java.util.List;

import okhttp3.Call;

public class SplashActivity extends Activity {

    private static final String STATE_CAM_JUMP = "canJump";
    /**
     * 3 * 1000 ms, so the countdown lasts three seconds and restarts in full after each pause.
     */
    private static int DEFAULT_CUT_DOWN_TIME = 3 * 1000;

    private VideoView mVideoView;
    private View skipADView;
    private FrameLayout adContainerView;
    private Handler handler = new Handler();
    /**
     * Saved and restored under STATE_CAM_JUMP; when true, onCreate and onResume go straight to the
     * main screen.
     */
    private boolean canJump = false;
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarStatusUtil.translucentNavigationBarAndStatusBar(this, true);
        ActionBarStatusUtil.translucentStatusBar(this, true);
        ActionBarStatusUtil.setDarkStatusWhite(this, true);

        // When the restored state has canJump set, the jump happens at once, but setContentView
        // and the view setup below still run.
        if (savedInstanceState != null) {
            canJump = savedInstanceState.getBoolean(STATE_CAM_JUMP, false);
            if (canJump) {
                toMainActivity(null);
            }
        }
        setContentView(R.layout.activity_splash);
        adContainerView = findViewById(R.id.adLayout);
        skipADView = findViewById(R.id.tv_skip);
        // Disabling both the skip button and the ad container keeps a second tap from starting
        // toMainActivity again.
        skipADView.setOnClickListener(v -> {
            v.setClickable(false);
            adContainerView.setClickable(false);
            toMainActivity(null);
        });
    }

    private ImageView addImageView() {
        ImageView imageView = new ImageView(this);
        adContainerView.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    private VideoView addVideoView() {
        VideoView videoView = new VideoView(this);
        adContainerView.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return videoView;
    }

    private void loadAd() {
        String adListUrl = HttpHelper.getNewBootpageUrl();
        // Only the first ad in the list is used; a null or empty list and a request error both
        // fall back to the plain countdown.
        OkHttpClientManager.gsonDFGetRequest(adListUrl, "bootpage", new OkHttpClientManager.GsonResultCallback<List<Ad>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                startAutoToMainActivity();
            }

            @Override
            public void onResponse(Call call, List<Ad> response) {
                if (response != null && response.size() > 0) {
                    Ad ad = response.get(0);
                    showAD(ad);
                } else {
                    startAutoToMainActivity();
                }
            }
        });
    }

    private void showAD(final Ad ad) {
        if (ad == null) {
            startAutoToMainActivity();
            return;
        }
        Log.i("SplashActivity", "getADActivityCode= " + ad.getADActivityCode() + " ,isADPublished= " + ad.isADPublished()
                + " ,isChannelADPublished= " + ad.isChannelADPublished());
        // An ad with both published flags and a non-empty activity code gets only the countdown,
        // whatever its content type; every other ad is drawn by showOwnBanner.
        if (ad.isChannelADPublished() && ad.isADPublished() && !TextUtils.isEmpty(ad.getADActivityCode())) {
            if (ad.getAdContentType().equals("bootpage")) {
                startAutoToMainActivity();
            } else {
                startAutoToMainActivity();
            }
        } else {
            showOwnBanner(ad);
        }
    }

    private void showOwnBanner(final Ad ad) {

        // The countdown starts before the banner is drawn, so a banner gets the same three seconds
        // as no ad.
        startAutoToMainActivity();
        adContainerView.setOnClickListener(v -> {
            skipADView.setClickable(false);
            v.setClickable(false);
            // Tapping the banner passes the ad's comment to the main screen as the "comment"
            // extra.
            toMainActivity(ad.getComment());

        });
        // An empty source type is drawn as a static image, like "img"; an unknown type adds no
        // view and leaves only the countdown.
        if (TextUtils.isEmpty(ad.getSourceType())) {
            ImageView imageView = addImageView();
            Glide.with(this)
                    .load(ad.getImg())
                    .placeholder(R.drawable.img_welcome)
                    .centerCrop()
                    .into(imageView);
        } else if (ad.getSourceType().equals("img")) {
            ImageView imageView = addImageView();
            Glide.with(this)
                    .load(ad.getImg())
                    .placeholder(R.drawable.img_welcome)
                    .centerCrop()
                    .into(imageView);
        } else if (ad.getSourceType().equals("gif")) {
            ImageView imageView = addImageView();
            Glide.with(this)
                    .asGif()
                    .load(ad.getGifImg())
                    .placeholder(R.drawable.img_welcome)
                    .centerCrop()
                    .into(imageView);
        } else if (ad.getSourceType().equals("mp4")) {
            // The video plays from the app proxy's URL rather than the raw source and starts as
            // soon as it is prepared.
            String proxyUrl = AppContext.getProxy().getProxyUrl(ad.getVideoSource());
            mVideoView = addVideoView();
            mVideoView.setVideoPath(proxyUrl);
            mVideoView.setOnPreparedListener(mp -> mp.start());
        }


    }

    private void startAutoToMainActivity() {
        skipADView.setVisibility(View.VISIBLE);

        // The runnable is kept in delayToMainActivity so onPause can cancel it; e.g. pausing 2 s
        // in and then resuming waits another full 3 s.
        handler.postDelayed(delayToMainActivity = () -> toMainActivity(null), DEFAULT_CUT_DOWN_TIME);
    }


    private void toMainActivity(String channelId) {
        Intent intent = new Intent(SplashActivity.this, Main2Activity.class);
        // The extra is added only for a non-empty value, so the skip and countdown paths send no
        // "comment".
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra("comment", channelId);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stays null until startAutoToMainActivity has run, e.g. while the 600 ms delay before the
        // ad request is still pending.
        if (delayToMainActivity != null) {
            handler.removeCallbacks(delayToMainActivity);
        }
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    Runnable delayToMainActivity;
    private boolean adRequested = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: once a countdown exists, resuming restarts it instead of requesting ads
        // again, and adRequested limits loadAd to a single call.
        if (canJump) {
            toMainActivity(null);
        } else if (delayToMainActivity != null) {
            handler.removeCallbacks(delayToMainActivity);
            handler.postDelayed(delayToMainActivity, DEFAULT_CUT_DOWN_TIME);
        } else if (!adRequested) {
            adRequested = true;
            handler.postDelayed(() -> loadAd(), 600);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // stopPlayback ends and releases the video once the screen is no longer visible;
            // onPause only paused it.
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAM_JUMP, canJump);
    }
}
