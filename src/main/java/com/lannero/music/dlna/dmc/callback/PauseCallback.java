package com.lannero.music.dlna.dmc.callback;

import android.util.Log;

import com.lannero.music.core.OnlinePlayer;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

/**
 * Pauses the renderer. When it has paused, the player is Paused; this is set before the
 * renderer's PAUSED_PLAYBACK event is handled, so that event finds the two in step.
 */
public class PauseCallback extends Pause {
    private static final String TAG = "PauseCallback";

    public PauseCallback(Service service) {
        super(service);
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Paused);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
    }
}
