package com.lannero.music.dlna.dmc.callback;

import android.os.Handler;
import android.util.Log;

import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Play;

/**
 * Starts or resumes the renderer. When it plays, the player is Playing; this is set before the
 * renderer's PLAYING event is handled, so that event finds the two in step.
 */
public class PlayerCallback extends Play {
    private static final String TAG = "PlayerCallback";
    private final Handler handler;

    public PlayerCallback(Service service, Handler handler) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Playing);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        handler.sendEmptyMessage(operation == null ? DMCControlMessage.DISCONNECTED : DMCControlMessage.PLAYMEDIAFAILED);
    }
}
