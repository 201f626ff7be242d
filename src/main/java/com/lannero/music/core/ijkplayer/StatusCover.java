/*
 * Shows or hides a spinner and one message over the video, driven by three inputs: player events,
 * error events and the group's network-state value. A tap on the message during an error asks for
 * a retry at the current position. A lost network instead shows a message that ignores taps and
 * notifies the other receivers with the stop code. mError is the shared flag that decides whether
 * a tap retries. The handlers rely on onCreateCoverView having built the views first.
 */
package com.lannero.music.core.ijkplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;

/**
 * Shows a spinner while the video opens or buffers, and a message on an error or a lost network.
 * A tap on the error message plays again from where it broke off; a lost network stops playback.
 */
public class StatusCover extends BaseCover implements IReceiverGroup.OnGroupValueUpdateListener {

    /**
     * Created in onCreateCoverView; the handlers below use these views without null checks.
     */
    private ProgressBar mLoading;
    private TextView mMessage;
    /**
     * True only while the error message is shown, so only that message retries on a tap; the
     * network message clears it.
     */
    private boolean mError;

    public StatusCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(View.GONE);
        root.addView(mLoading, center);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setVisibility(View.GONE);
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless an error set mError, so the network-lost message
                // cannot restart playback.
                if (mError) {
                    showMessage(null);
                    PlayerStateGetter getter = getPlayerStateGetter();
                    Bundle bundle = new Bundle();
                    // Passes the current position so playback resumes where it broke off; if no
                    // state getter is available it falls back to 0, the start.
                    bundle.putInt(EventKey.INT_DATA, getter == null ? 0 : getter.getCurrentPosition());
                    requestRetry(bundle);
                }
            }
        });
        root.addView(mMessage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onReceiverBind() {
        // Registration is what routes group value changes to onValueUpdate; onReceiverUnBind
        // removes it so an unbound cover stops reacting.
        getGroupValue().registerOnGroupValueUpdateListener(this);
    }

    @Override
    public void onReceiverUnBind() {
        getGroupValue().unregisterOnGroupValueUpdateListener(this);
    }

    @Override
    public String[] filterKeys() {
        // The network-state key is the only key this listener asks for.
        return new String[]{GroupValue.KEY_NETWORK_STATE};
    }

    @Override
    public void onValueUpdate(String key, Object value) {
        // Integer.valueOf(-1).equals(value) is false for null or non-Integer values, so only the
        // value -1 triggers the stop; any other state leaves the cover as it is.
        if (GroupValue.KEY_NETWORK_STATE.equals(key) && Integer.valueOf(-1).equals(value)) {
            mLoading.setVisibility(View.GONE);
            mError = false;
            showMessage("网络连接已断开");
            // Sent after the message is shown so the video view's handler stops playback.
            notifyReceiverEvent(ReceiverGroupManager.EVENT_CODE_REQUEST_STOP, null);
        }
    }

    private void showMessage(String text) {
        mMessage.setText(text);
        // Passing null both clears the text and hides the view, which is how every caller in this
        // class dismisses the message.
        mMessage.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // A new source or the start of buffering clears any old error and shows the spinner;
            // the events below only hide the spinner and leave the message alone.
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
                mError = false;
                showMessage(null);
                mLoading.setVisibility(View.VISIBLE);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                mLoading.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        mLoading.setVisibility(View.GONE);
        mError = true;
        showMessage("播放出错，点击重试");
    }

    /** The controller asking to play again clears the error message. */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        // A resume or retry asked for by another receiver also removes the error state, so a later
        // tap cannot send a second retry.
        if (eventCode == InterEvent.CODE_REQUEST_RESUME || eventCode == InterEvent.CODE_REQUEST_RETRY) {
            mError = false;
            showMessage(null);
        }
    }
}
