package com.lannero.music.core.ijkplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lannero.music.app.AppContext;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video decoder over the ijk player. init registers it with playerbase under
 * AppContext.PLAN_ID_IJK and makes it the default, so every video view plays through it.
 */
public class IjkPlayer extends BaseInternalPlayer {
    private static final String TAG = "IjkPlayer";

    private IjkMediaPlayer mMediaPlayer;
    private int mTargetState = STATE_IDLE;
    private int mStartSeekPos;

    public static void init(Context context) {
        PlayerConfig.addDecoderPlan(new DecoderPlan(AppContext.PLAN_ID_IJK, IjkPlayer.class.getName(), "IjkPlayer"));
        PlayerConfig.setDefaultPlanId(AppContext.PLAN_ID_IJK);
    }

    public IjkPlayer() {
        mMediaPlayer = createPlayer();
    }

    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Start as soon as enough is read, and reconnect a dropped stream.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        player.setOnPreparedListener(mPreparedListener);
        player.setOnCompletionListener(mCompletionListener);
        player.setOnErrorListener(mErrorListener);
        player.setOnInfoListener(mInfoListener);
        player.setOnBufferingUpdateListener(mBufferingUpdateListener);
        player.setOnSeekCompleteListener(mSeekCompleteListener);
        player.setOnVideoSizeChangedListener(mSizeChangedListener);
        return player;
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = createPlayer();
            } else {
                mMediaPlayer.reset();
            }
            mTargetState = STATE_IDLE;
            mStartSeekPos = dataSource.getStartPos();
            Context context = PlayerLibrary.getAppContext();
            if (context != null && dataSource.getExtra() != null) {
                mMediaPlayer.setDataSource(context, Uri.parse(dataSource.getData()), dataSource.getExtra());
            } else {
                mMediaPlayer.setDataSource(dataSource.getData());
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            updateStatus(STATE_INITIALIZED);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EventKey.SERIALIZABLE_DATA, dataSource);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
        } catch (Exception e) {
            Log.e(TAG, "can't open " + dataSource, e);
            updateStatus(STATE_ERROR);
            mTargetState = STATE_ERROR;
            submitErrorEvent(OnErrorEventListener.ERROR_EVENT_IO, null);
        }
    }

    private boolean available() {
        int state = getState();
        return mMediaPlayer != null && (state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_STARTED && mMediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return available() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return available() ? (int) mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId();
    }

    @Override
    public int getVideoWidth() {
        return available() ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return available() ? mMediaPlayer.getVideoHeight() : 0;
    }

    /** Before the source is prepared, playback begins once it is. */
    @Override
    public void start() {
        if (available() && getState() != STATE_STARTED) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        }
        if (getState() != STATE_ERROR && getState() != STATE_END) {
            mTargetState = STATE_STARTED;
        }
    }

    @Override
    public void start(int msc) {
        if (available()) {
            seekTo(msc);
        } else {
            mStartSeekPos = msc;
        }
        start();
    }

    @Override
    public void pause() {
        if (getState() == STATE_STARTED) {
            mMediaPlayer.pause();
            updateStatus(STATE_PAUSED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
        mTargetState = STATE_STARTED;
    }

    @Override
    public void seekTo(int msc) {
        if (available()) {
            mMediaPlayer.seekTo(msc);
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_DATA, msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        } else {
            mStartSeekPos = msc;
        }
    }

    @Override
    public void stop() {
        if (available()) {
            mMediaPlayer.stop();
            updateStatus(STATE_STOPPED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
        mTargetState = STATE_STOPPED;
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            updateStatus(STATE_IDLE);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
        }
        mTargetState = STATE_IDLE;
    }

    @Override
    public void destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            updateStatus(STATE_END);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            updateStatus(STATE_PREPARED);
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, mp.getVideoWidth());
            bundle.putInt(EventKey.INT_ARG2, mp.getVideoHeight());
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, bundle);
            if (mStartSeekPos > 0) {
                mp.seekTo(mStartSeekPos);
                mStartSeekPos = 0;
            }
            if (mTargetState == STATE_STARTED) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            updateStatus(STATE_PLAYBACK_COMPLETE);
            mTargetState = STATE_PLAYBACK_COMPLETE;
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "error " + what + ", " + extra);
            updateStatus(STATE_ERROR);
            mTargetState = STATE_ERROR;
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, what);
            bundle.putInt(EventKey.INT_ARG2, extra);
            int code = what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED ? OnErrorEventListener.ERROR_EVENT_SERVER_DIED
                    : extra == IMediaPlayer.MEDIA_ERROR_IO ? OnErrorEventListener.ERROR_EVENT_IO
                    : OnErrorEventListener.ERROR_EVENT_COMMON;
            submitErrorEvent(code, bundle);
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            submitBufferingUpdate(percent, null);
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null);
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, width);
            bundle.putInt(EventKey.INT_ARG2, height);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
        }
    };
}
