/*
 * A compact now-playing bar that shows one track's name, artists and cover, taken from its
 * creation arguments, and mirrors playback through play, pause, stop, transitioning and
 * setProgress, which are called from outside. The host context can fill three roles in onAttach:
 * showing the playlist, hearing about bar taps and hearing that the current track's bar resumed.
 * Tapping the bar opens PlayerActivity with a shared-element transition on the cover, but only
 * when the shared OnlinePlayer has a playing track. When playback starts, a quality badge is
 * chosen from MusicService flags, the playlist manager's current detail and stored preferences.
 */
package com.lannero.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.activity.PlayerActivity;
import com.lannero.music.ui.activity.PlayingBarActivity;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.DataManager;
import com.lannero.music.widget.CircleImageView;
import com.lannero.music.widget.SimpleCircularSeekBar;

public class PlayingBarFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * keys.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ARTISTS = "artists";
    public static final String KEY_IMAGE_URL = "imageurl";
    public static final String KEY_ID = "id";

    private static final String TAG = PlayingBarFragment.class.getSimpleName();

    private CircleImageView iv_album_cover;
    private ImageView iv_play_list;
    private ImageView iv_quality_logo;
    private ImageView iv_play;
    private TextView tv_music_name;
    private TextView tv_artist_name;
    private SimpleCircularSeekBar seekBar;

    private OnPlayingFragmentResumeListener listener;
    private OnFragmentItemClickListener mItemClickListener;
    private PlayingBarActivity activity;

    /**
     * When false, a tap on the bar still notifies mItemClickListener but does not start
     * PlayerActivity; changed only through setIsCanScroll.
     */
    private boolean isCanScroll = true;
    private String name;
    private String artists;
    private String imageurl;
    /**
     * Id of the track this bar stands for, compared in onResume with the id of the track that is
     * playing.
     */
    private long id;
    private OnlinePlayer player;

    /**
     * Arguments go into a Bundle rather than fields, so the framework can rebuild the fragment
     * through the empty constructor and onCreate reads them back.
     */
    public static PlayingBarFragment newInstance(String name, String artists, String imageurl, Long id) {
        PlayingBarFragment fragment = new PlayingBarFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putString(KEY_ARTISTS, artists);
        args.putString(KEY_IMAGE_URL, imageurl);
        args.putLong(KEY_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    public PlayingBarFragment() {
        // Required empty public constructor
    }

    /**
     * Gives an empty string rather than null when no name argument was set.
     */
    public String getName() {
        return name != null ? name : "";
    }

    /**
     * Each role is taken only if the context implements it, so any of listener, activity and
     * mItemClickListener can stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPlayingFragmentResumeListener) {
            listener = (OnPlayingFragmentResumeListener) context;
        }
        if (context instanceof PlayingBarActivity) {
            activity = (PlayingBarActivity) context;
        }
        if (context instanceof OnFragmentItemClickListener) {
            mItemClickListener = (OnFragmentItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null strings and id 0.
        if (getArguments() != null) {
            name = getArguments().getString(KEY_NAME);
            artists = getArguments().getString(KEY_ARTISTS);
            imageurl = getArguments().getString(KEY_IMAGE_URL);
            id = getArguments().getLong(KEY_ID);
        }
        Log.e(TAG, "onCreate: " + name);
        // The shared player singleton, read by the bar's tap handler and by onResume.
        player = OnlinePlayer.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " + name);
        final View rootView = inflater.inflate(R.layout.bar_playing, container, false);

        tv_music_name = (TextView) rootView.findViewById(R.id.tv_music_name);
        tv_artist_name = (TextView) rootView.findViewById(R.id.tv_artist_name);
        iv_play_list = (ImageView) rootView.findViewById(R.id.iv_play_list);
        iv_album_cover = (CircleImageView) rootView.findViewById(R.id.iv_album_cover);
        iv_play = (ImageView) rootView.findViewById(R.id.iv_play);
        seekBar = (SimpleCircularSeekBar) rootView.findViewById(R.id.seekBar);
        iv_quality_logo = (ImageView) rootView.findViewById(R.id.iv_quality_logo);

        tv_music_name.setText(name);
        tv_artist_name.setText(artists);
        // Selecting the text views lets long titles scroll when the layout uses marquee
        // ellipsizing.
        tv_music_name.setSelected(true);
        tv_artist_name.setSelected(true);
        iv_play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPlayingList(v);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击播放条：有正在播放的歌曲就打开播放页，没有就弹出提示
                if (player.getPlayingMusic() != null) {

                    if (mItemClickListener != null) {
                        mItemClickListener.onFragmentItemClick();
                    }
                    // Checked after the listener call on purpose: the host hears about every tap
                    // with a playing track, even when opening the player page is blocked.
                    if (!isCanScroll) {
                        return;
                    }
                    Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
                    playerIntent.putExtra("jumpFrom", "jumpFromlogo");
                    // The cover is paired with the transition name "iv_playing_cover", so
                    // PlayerActivity's view with that name animates from the bar's cover.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            iv_album_cover,   // The view which starts the transition
                            "iv_playing_cover"    // The transitionName of the view we’re transitioning to
                    );
                    // startActivity with an options Bundle exists only from API 16, so older
                    // devices start the page without the transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(playerIntent, options.toBundle());
                    } else {
                        startActivity(playerIntent);
                    }
                } else {
                    ToastHelper.getInstance().showShortToast(getResources().getString(R.string.toast_no_playing_music));
                }
            }
        });




        // The suffix "@!250" is added to the cover URL before loading; the default album cover
        // shows while the image loads.
        PicassoHelper.with().load(imageurl +"@!250")
                .placeholder(R.drawable.album_cover_default)
                .into(iv_album_cover);

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing or Paused toggles the service, Stopped starts it, and any other state
                // leaves the tap with no effect.
                if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Playing
                        || OnlinePlayer.getPlayState() == OnlinePlayer.State.Paused) {
                    OnlinePlayer.getInstance().togglePlayService();
                } else if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Stopped) {
                    OnlinePlayer.getInstance().startPlayService();
                }
            }
        });
        return rootView;
    }

    /**
     * Left empty: view lookup and listeners are done directly in onCreateView.
     */
    @Override
    public void findViews() {

    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void processExtraData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " + name);
        // Only the bar whose id matches the playing track notifies the host, so other bar
        // instances resume quietly.
        if (player.getPlayingMusic() != null && id == player.getPlayingMusic().getId().longValue()) {
            listener.onPlayingFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + name);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: " + name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: " + name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + name);
    }

    /**
     * Shows the pause icon, ends the loading spinner and refreshes the quality badge; each view is
     * null-checked because this can be called before onCreateView has bound them.
     */
    public void play() {
        if (iv_play != null) {
            iv_play.setImageResource(R.drawable.btn_player_pause);
        }
        if (seekBar != null) {
            seekBar.setLoading(false);
            stopRotate(seekBar);
        }
        if (iv_quality_logo != null) {
            initBitrateIcon();
        }
    }

    /**
     * Downloaded audio takes its badge from MusicService.bitrate: "24bit", "16bit", or mp3 for any
     * other value. For online audio, a 16-bit track shows 16bit when high quality is on, else mp3.
     * Any other track shows 24bit when high quality is on and "isTempToMp3" is false, otherwise
     * mp3.
     */
    private void initBitrateIcon() {
        //是否是本地音频
        if (MusicService.isPlayingDownloadedMusic) {
            if (MusicService.bitrate.equals("24bit")) {
                iv_quality_logo.setImageResource(R.drawable.icon_quality_24bit_selected);
            } else if (MusicService.bitrate.equals("16bit")) {
                iv_quality_logo.setImageResource(R.drawable.icon_quality_16bit_selected);
            } else {
                iv_quality_logo.setImageResource(R.drawable.icon_quality_mp3_selected);
            }
            //不是本地音频的情况
        } else {
            // The playlist manager's current detail is used only when its id equals the playing
            // track's id; otherwise the player's playing music is cast to RMusic.
            if (PlayListManager.getInstance().getCurrentMusicDetail() != null &&
                    PlayListManager.getInstance().getCurrentMusicDetail().getId()
                            == OnlinePlayer.getInstance().getPlayingMusic().getId().longValue()) {
                playingMusic = new RMusic(PlayListManager.getInstance().getCurrentMusicDetail());
            } else {
                playingMusic = (RMusic) OnlinePlayer.getInstance().getPlayingMusic();
            }
            //是否是高音质
            refreshIsHighQuality();

            if (playingMusic.is16bit()) {
                if (isHighQuality) {
                    iv_quality_logo.setImageResource(R.drawable.icon_quality_16bit_selected);
                } else {
                    iv_quality_logo.setImageResource(R.drawable.icon_quality_mp3_selected);
                }
            } else {
                if (isHighQuality) {
                    Log.e(TAG, "showQualityIcon: isHighQuality" + isHighQuality);

                    // Even with high quality on, the stored "isTempToMp3" flag forces the mp3
                    // badge for tracks that are not 16-bit.
                    if (DataManager.getInstance().getBoolean("isTempToMp3", false)) {
                        Log.e(TAG, "showQualityIcon: isTempToMp3" + "true");
                        iv_quality_logo.setImageResource(R.drawable.icon_quality_mp3_selected);
                    } else {
                        Log.e(TAG, "showQualityIcon: isTempToMp3" + "false");
                        iv_quality_logo.setImageResource(R.drawable.icon_quality_24bit_selected);
                    }
                } else {
                    Log.e(TAG, "showQualityIcon: isHighQuality" + isHighQuality);
                    iv_quality_logo.setImageResource(R.drawable.icon_quality_mp3_selected);
                }
            }
        }
    }

    /**
     * Shows the play icon and spins the progress ring as a loading indicator until play, pause or
     * stop clears it.
     */
    public void transitioning() {
        if (iv_play != null) {
            iv_play.setImageResource(R.drawable.btn_player_play);
        }
        if (seekBar != null) {
            seekBar.setLoading(true);
            runRotate(seekBar);
        }
    }

    /**
     * Implemented by the host to hear about taps on the bar while a track is playing.
     */
    public interface OnFragmentItemClickListener {
        void onFragmentItemClick();
    }

    /**
     * Same visual state as stop: play icon and no spinner.
     */
    public void pause() {
        if (iv_play != null) {
            iv_play.setImageResource(R.drawable.btn_player_play);
        }
        if (seekBar != null) {
            seekBar.setLoading(false);
            stopRotate(seekBar);
        }
    }

    public void stop() {
        if (iv_play != null) {
            iv_play.setImageResource(R.drawable.btn_player_play);
        }
        if (seekBar != null) {
            seekBar.setLoading(false);
            stopRotate(seekBar);
        }
    }

    /**
     * The maximum is set before the progress, so the new progress is measured against it.
     */
    public void setProgress(int progress, int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Implemented by the host; called from onResume only by the bar whose id matches the playing
     * track.
     */
    public interface OnPlayingFragmentResumeListener {
        void onPlayingFragmentResume();
    }

    /**
     * Track used to pick the badge, set on each initBitrateIcon call for online audio.
     */
    private RMusic playingMusic;

    /**
     * Cached by refreshIsHighQuality right before the badge is chosen.
     */
    private boolean isHighQuality;

    //加载动画的效果
    public void runRotate(View view) {
        // The rotation is only set on a visible view and only while attached, since loading the
        // animation needs the activity as a Context.
        if (view.getVisibility() == View.VISIBLE) {
            if (getActivity() != null) {
                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.playing_bar_progress_rotate);
                operatingAnim.setInterpolator(new LinearInterpolator());
                view.setAnimation(operatingAnim);
            }
        }
    }

    //停止加载动画
    public void stopRotate(View view) {
        // Removes the rotation that runRotate set on the view.
        view.clearAnimation();
    }

    /**
     * The stored "isHighQuality" preference counts only while logged in; otherwise high quality is
     * false whatever is stored.
     */
    private void refreshIsHighQuality() {
        if (Status.hasLogined()) {
            isHighQuality = DataManager.getInstance().getBoolean("isHighQuality", false);
        } else {
            isHighQuality = false;
        }
    }

    public void setIsCanScroll(boolean b) {
        isCanScroll = b;
    }

}
