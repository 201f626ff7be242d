/*
 * Runs the RenderingControl GetMute action and passes the answer to the given handler. Success
 * posts one GETMUTE message whose Bundle carries the boolean under "mute". A failure with no
 * response object posts DISCONNECTED, while an error reply from the renderer is only logged and
 * the handler hears nothing.
 */
package com.lannero.music.dlna.dmc.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetMute;

/** Reads whether the renderer is muted and hands it to the handler as GETMUTE ("mute"). */
public class GetMuteCallback extends GetMute {
    private static final String TAG = "GetMuteCallback";
    /**
     * Every result goes to this handler and both callbacks send to it, so it must not be null.
     */
    private final Handler handler;

    public GetMuteCallback(Service service, Handler handler) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation invocation, boolean currentMute) {
        Message msg = Message.obtain(handler, DMCControlMessage.GETMUTE);
        Bundle data = new Bundle();
        data.putBoolean("mute", currentMute);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        if (operation == null) {
            handler.sendEmptyMessage(DMCControlMessage.DISCONNECTED);
        }
    }
}
