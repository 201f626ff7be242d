// Stand-in for the playerbase video player library (not served by the registry): the built-in decoder, over
// android.media.MediaPlayer.
package com.kk.taurus.playerbase.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

public class SysMediaPlayer extends BaseInternalPlayer {

    private static final String TAG = "SysMediaPlayer";

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int targetState = STATE_IDLE;
    private int startSeekPos;

    public SysMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            updateStatus(STATE_PREPARED);
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, mp.getVideoWidth());
            bundle.putInt(EventKey.INT_ARG2, mp.getVideoHeight());
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, bundle);
            if (startSeekPos > 0) {
                mp.seekTo(startSeekPos);
                startSeekPos = 0;
            }
            if (targetState == STATE_STARTED) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            updateStatus(STATE_PLAYBACK_COMPLETE);
            targetState = STATE_PLAYBACK_COMPLETE;
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + ", " + extra);
            updateStatus(STATE_ERROR);
            targetState = STATE_ERROR;
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, what);
            bundle.putInt(EventKey.INT_ARG2, extra);
            submitErrorEvent(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? OnErrorEventListener.ERROR_EVENT_SERVER_DIED
                    : extra == MediaPlayer.MEDIA_ERROR_IO ? OnErrorEventListener.ERROR_EVENT_IO
                    : OnErrorEventListener.ERROR_EVENT_COMMON, bundle);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
            }
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> submitBufferingUpdate(percent, null));
        mediaPlayer.setOnSeekCompleteListener(mp ->
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, width);
            bundle.putInt(EventKey.INT_ARG2, height);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
        });
    }

    @SuppressWarnings("deprecation")
    public void setDataSource(DataSource dataSource) {
        try {
            mediaPlayer.reset();
            targetState = STATE_IDLE;
            startSeekPos = dataSource.getStartPos();
            Context context = PlayerLibrary.getAppContext();
            if (context != null && dataSource.getExtra() != null) {
                mediaPlayer.setDataSource(context, Uri.parse(dataSource.getData()), dataSource.getExtra());
            } else {
                mediaPlayer.setDataSource(dataSource.getData());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            updateStatus(STATE_INITIALIZED);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EventKey.SERIALIZABLE_DATA, dataSource);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
        } catch (Exception e) {
            Log.e(TAG, "can't open " + dataSource, e);
            updateStatus(STATE_ERROR);
            targetState = STATE_ERROR;
            submitErrorEvent(OnErrorEventListener.ERROR_EVENT_IO, null);
        }
    }

    private boolean isAvailable() {
        int state = getState();
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETE;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (getState() != STATE_END) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setSurface(Surface surface) {
        if (getState() != STATE_END) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setVolume(float left, float right) {
        if (getState() != STATE_END) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public boolean isPlaying() {
        return getState() == STATE_STARTED && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isAvailable() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isAvailable() ? mediaPlayer.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return getState() == STATE_END ? 0 : mediaPlayer.getAudioSessionId();
    }

    public int getVideoWidth() {
        return isAvailable() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isAvailable() ? mediaPlayer.getVideoHeight() : 0;
    }

    public void start() {
        if (isAvailable() && getState() != STATE_STARTED) {
            mediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        }
        if (getState() != STATE_ERROR && getState() != STATE_END) {
            targetState = STATE_STARTED;
        }
    }

    public void start(int msc) {
        if (isAvailable()) {
            seekTo(msc);
        } else {
            startSeekPos = msc;
        }
        start();
    }

    public void pause() {
        if (getState() == STATE_STARTED) {
            mediaPlayer.pause();
            updateStatus(STATE_PAUSED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
        targetState = STATE_PAUSED;
    }

    public void resume() {
        if (getState() == STATE_PAUSED) {
            mediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
        targetState = STATE_STARTED;
    }

    public void seekTo(int msc) {
        if (isAvailable()) {
            mediaPlayer.seekTo(msc);
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_DATA, msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        } else {
            startSeekPos = msc;
        }
    }

    public void stop() {
        if (isAvailable()) {
            mediaPlayer.stop();
            updateStatus(STATE_STOPPED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
        targetState = STATE_STOPPED;
    }

    public void reset() {
        if (getState() != STATE_END) {
            mediaPlayer.reset();
            updateStatus(STATE_IDLE);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
        }
        targetState = STATE_IDLE;
    }

    public void destroy() {
        if (getState() != STATE_END) {
            mediaPlayer.release();
            updateStatus(STATE_END);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
        }
    }
}
