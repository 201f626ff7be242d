/*
 * Runs AVTransport GetTransportInfo and brings the shared OnlinePlayer singleton in line with the
 * state the renderer reports. Only PLAYING and PAUSED_PLAYBACK change the player, and only when
 * the player differs and is not stopped. Every other transport state leaves the player as it is. A
 * failure with no response object posts DISCONNECTED.
 */
package com.lannero.music.dlna.dmc.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

/**
 * Reads the renderer's transport state and sets a loaded player Playing or Paused to match. Unless
 * quiet, the state is also handed to the handler as GETTRANSPORTINFO.
 */
public class GetTransportInfoCallback extends GetTransportInfo {
    private static final String TAG = "GetTransportInfo";
    private final Handler handler;
    /**
     * True suppresses only the GETTRANSPORTINFO message; the player is synced either way.
     */
    private final boolean quiet;

    public GetTransportInfoCallback(Service service, Handler handler, boolean quiet) {
        super(service);
        this.handler = handler;
        this.quiet = quiet;
    }

    @Override
    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
        TransportState state = transportInfo.getCurrentTransportState();
        OnlinePlayer player = OnlinePlayer.getInstance();
        // A stopped player has nothing on the renderer to follow.
        if (state == TransportState.PLAYING && !player.isPlaying() && !player.isStopped()) {
            player.setPlayState(OnlinePlayer.State.Playing);
        } else if (state == TransportState.PAUSED_PLAYBACK && !player.isPaused() && !player.isStopped()) {
            player.setPlayState(OnlinePlayer.State.Paused);
        }
        if (!quiet) {
            // The message's obj is the state's UPnP string value, for example "PAUSED_PLAYBACK",
            // not the enum.
            Message.obtain(handler, DMCControlMessage.GETTRANSPORTINFO, state.getValue()).sendToTarget();
        }
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        // A renderer's error reply is only logged; only a missing response counts as a lost
        // renderer.
        if (operation == null) {
            handler.sendEmptyMessage(DMCControlMessage.DISCONNECTED);
        }
    }
}
