// Stand-in for the playerbase video player library (not served by the registry): the video view. It plays through
// the decoder of PlayerConfig's default plan (the app makes its own decoder the default), shows the video on a
// SurfaceView fitted to the video's aspect, lays the covers of its receiver group over it, hands the player's events
// to the receivers and its listeners, and the receivers' events to its event handler.
package com.kk.taurus.playerbase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.record.PlayRecordManager;

public class BaseVideoView extends FrameLayout implements PlayerStateGetter {

    private static final long TIMER_INTERVAL = 1000;

    /**
     * The video always draws on a SurfaceView in this stub, unlike playerbase, whose video view
     * draws on a TextureView by default and can switch its render type.
     */
    private final SurfaceView renderView;
    private final FrameLayout coverContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceHolder surfaceHolder;
    private BaseInternalPlayer player;
    private DataSource dataSource;
    private ReceiverGroup receiverGroup;
    private OnVideoViewEventHandler eventHandler;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private boolean buffering;
    private int videoWidth;
    private int videoHeight;
    private BroadcastReceiver networkReceiver;

    private final Runnable timerTask = new Runnable() {
        public void run() {
            if (player == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(EventKey.INT_ARG1, getCurrentPosition());
            bundle.putInt(EventKey.INT_ARG2, getDuration());
            bundle.putInt(EventKey.INT_ARG3, getBufferPercentage());
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
            handler.postDelayed(this, TIMER_INTERVAL);
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener groupChangeListener =
            new IReceiverGroup.OnReceiverGroupChangeListener() {
                public void onReceiverAdded(String key, BaseReceiver receiver) {
                    attachReceiver(receiver);
                }

                public void onReceiverRemoved(String key, BaseReceiver receiver) {
                    detachReceiver(receiver);
                }
            };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderView = new SurfaceView(context);
        renderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The receivers of the group, their covers laid over the video; a group set before is let go.
     */
    public void setReceiverGroup(ReceiverGroup group) {
        if (receiverGroup != null) {
            receiverGroup.removeOnReceiverGroupChangeListener(groupChangeListener);
            for (BaseReceiver receiver : receiverGroup.getReceivers()) {
                detachReceiver(receiver);
            }
        }
        receiverGroup = group;
        if (group != null) {
            for (BaseReceiver receiver : group.getReceivers()) {
                attachReceiver(receiver);
            }
            group.addOnReceiverGroupChangeListener(groupChangeListener);
            updateNetworkState();
        }
    }

    public ReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        onErrorEventListener = listener;
    }

    /**
     * Opens the source; start() plays it.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        player().setDataSource(dataSource);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * With play records open, starts where this source last stopped.
     */
    public void start() {
        start(PlayerConfig.isPlayRecordOpen() ? PlayRecordManager.getRecord(dataSource) : 0);
    }

    public void start(int msc) {
        if (msc > 0) {
            player().start(msc);
        } else {
            player().start();
        }
    }

    public void pause() {
        record();
        player().pause();
    }

    public void resume() {
        player().resume();
    }

    public void seekTo(int msc) {
        player().seekTo(msc);
    }

    public void stop() {
        record();
        player().stop();
    }

    /**
     * Opens the current source again and plays it from msc.
     */
    public void rePlay(int msc) {
        if (dataSource != null) {
            player().setDataSource(dataSource);
            start(msc);
        }
    }

    /**
     * Releases the decoder; a later call opens a new one.
     */
    public void stopPlayback() {
        record();
        handler.removeCallbacks(timerTask);
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getState() {
        return player == null ? IPlayer.STATE_IDLE : player.getState();
    }

    /**
     * Prepared, started, paused or played to the end.
     */
    public boolean isInPlaybackState() {
        int state = getState();
        return state != IPlayer.STATE_END && state != IPlayer.STATE_ERROR && state != IPlayer.STATE_IDLE
                && state != IPlayer.STATE_INITIALIZED && state != IPlayer.STATE_STOPPED;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getBufferPercentage() {
        return player == null ? 0 : player.getBufferPercentage();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setVolume(float left, float right) {
        player().setVolume(left, right);
    }

    private BaseInternalPlayer player() {
        if (player == null) {
            // With no default plan set, plan is null here, so the NullPointerException inside the
            // try comes out as an IllegalStateException. Playerbase's settings, by contrast, start
            // with the system MediaPlayer decoder as the default plan.
            DecoderPlan plan = PlayerConfig.getDefaultPlan();
            try {
                player = (BaseInternalPlayer) Class.forName(plan.getClassPath()).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can't create the decoder of " + plan, e);
            }
            player.setOnPlayerEventListener(this::onPlayerEvent);
            player.setOnErrorEventListener(this::onErrorEvent);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
        }
        return player;
    }

    private void record() {
        if (PlayerConfig.isPlayRecordOpen() && dataSource != null && isInPlaybackState()
                && getState() != IPlayer.STATE_PLAYBACK_COMPLETE) {
            PlayRecordManager.record(dataSource, getCurrentPosition());
        }
    }

    private void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                handler.removeCallbacks(timerTask);
                handler.post(timerTask);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                PlayRecordManager.reset(dataSource);
                handler.removeCallbacks(timerTask);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESET:
            case OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY:
                handler.removeCallbacks(timerTask);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
                buffering = true;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
                buffering = false;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE:
                videoWidth = bundle.getInt(EventKey.INT_ARG1);
                videoHeight = bundle.getInt(EventKey.INT_ARG2);
                post(this::fitRender);
                break;
            default:
                break;
        }
        dispatchPlayerEvent(eventCode, bundle);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (receiverGroup != null) {
            receiverGroup.dispatchPlayerEvent(eventCode, bundle);
        }
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void onErrorEvent(int eventCode, Bundle bundle) {
        handler.removeCallbacks(timerTask);
        buffering = false;
        if (receiverGroup != null) {
            receiverGroup.dispatchErrorEvent(eventCode, bundle);
        }
        if (onErrorEventListener != null) {
            onErrorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    private void attachReceiver(final BaseReceiver receiver) {
        receiver.bindStateGetter(this);
        receiver.bindReceiverEventListener((eventCode, bundle) -> {
            if (receiverGroup != null) {
                receiverGroup.dispatchReceiverEvent(receiver, eventCode, bundle);
            }
            if (eventHandler != null) {
                eventHandler.onAssistHandle(BaseVideoView.this, eventCode, bundle);
            }
        });
        if (receiver instanceof BaseCover && ((BaseCover) receiver).getView().getParent() == null) {
            // Covers are stacked in the order they are attached, unlike playerbase, which places
            // each cover by its cover level.
            coverContainer.addView(((BaseCover) receiver).getView(),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void detachReceiver(BaseReceiver receiver) {
        receiver.bindStateGetter(null);
        receiver.bindReceiverEventListener(null);
        if (receiver instanceof BaseCover) {
            coverContainer.removeView(((BaseCover) receiver).getView());
        }
    }

    /**
     * The largest size of the video's aspect that fits this view, centred.
     */
    private void fitRender() {
        int width = getWidth();
        int height = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        // The video always keeps its aspect and fits inside the view here, while playerbase's
        // video view also offers other aspect ratio modes through setAspectRatio.
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        LayoutParams params = (LayoutParams) renderView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        renderView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fitRender);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (PlayerConfig.isUseDefaultNetworkEventProducer() && networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateNetworkState();
                }
            };
            getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void updateNetworkState() {
        if (receiverGroup == null || !PlayerConfig.isUseDefaultNetworkEventProducer()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int state = info == null || !info.isConnected() ? -1 : info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        receiverGroup.getGroupValue().putInt(GroupValue.KEY_NETWORK_STATE, state);
    }
}
