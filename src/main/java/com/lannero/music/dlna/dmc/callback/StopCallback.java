package com.lannero.music.dlna.dmc.callback;

import android.os.Handler;
import android.util.Log;

import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

/**
 * Stops the renderer and tells the handler (STOP). With stopPlayer true the player is Stopped as
 * well; a renderer that is being left (false) leaves the player to the caller.
 */
public class StopCallback extends Stop {
    private static final String TAG = "StopCallback";
    private final Handler handler;
    private final boolean stopPlayer;

    public StopCallback(Service service, Handler handler, Boolean stopPlayer) {
        super(service);
        this.handler = handler;
        this.stopPlayer = stopPlayer != null && stopPlayer;
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        if (stopPlayer) {
            OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        }
        handler.sendEmptyMessage(DMCControlMessage.STOP);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        if (operation == null) {
            handler.sendEmptyMessage(DMCControlMessage.DISCONNECTED);
        }
    }
}
