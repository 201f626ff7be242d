// Stand-in for the playerbase video player library (not served by the registry): a receiver of the player's events,
// bound to a group; it sends requests and its own event codes to the video view.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.event.EventKey;

public abstract class BaseReceiver {

    private final Context context;
    private IReceiverGroup group;
    private OnReceiverEventListener onReceiverEventListener;
    private PlayerStateGetter playerStateGetter;
    private String key;

    public BaseReceiver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public final void bindGroup(IReceiverGroup group, String key) {
        this.group = group;
        this.key = key;
    }

    public final void bindReceiverEventListener(OnReceiverEventListener listener) {
        onReceiverEventListener = listener;
    }

    public final void bindStateGetter(PlayerStateGetter stateGetter) {
        playerStateGetter = stateGetter;
    }

    /**
     * null while no video view holds the group.
     */
    protected final PlayerStateGetter getPlayerStateGetter() {
        return playerStateGetter;
    }

    protected final GroupValue getGroupValue() {
        return group.getGroupValue();
    }

    public String getKey() {
        return key;
    }

    /**
     * Called once added to a group; a receiver may register its group value listeners here.
     */
    public void onReceiverBind() {
    }

    /**
     * Called once removed from its group.
     */
    public void onReceiverUnBind() {
    }

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    /**
     * The events other receivers of the group send.
     */
    public abstract void onReceiverEvent(int eventCode, Bundle bundle);

    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (onReceiverEventListener != null) {
            onReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    protected final void requestPause(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_PAUSE, bundle);
    }

    protected final void requestResume(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_RESUME, bundle);
    }

    protected final void requestSeek(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(EventKey.INT_DATA, position);
        notifyReceiverEvent(InterEvent.CODE_REQUEST_SEEK, bundle);
    }

    protected final void requestStop(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_STOP, bundle);
    }

    protected final void requestReset(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_RESET, bundle);
    }

    protected final void requestRetry(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_RETRY, bundle);
    }

    protected final void requestReplay(Bundle bundle) {
        notifyReceiverEvent(InterEvent.CODE_REQUEST_REPLAY, bundle);
    }
}
