/*
 * Runs RenderingControl SetMute. Once the renderer accepts, it posts SETMUTESUC to the handler
 * with the requested value under "mute". That value is the one asked for, not one read back from
 * the renderer. A failure with no response object posts DISCONNECTED; a renderer's error reply is
 * only logged.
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
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;

/** Mutes or unmutes the renderer; once done the handler gets SETMUTESUC with the new "mute". */
public class SetMuteCalllback extends SetMute {
    private static final String TAG = "SetMuteCalllback";
    private final Handler handler;
    /**
     * Kept because success reports this requested value rather than querying the renderer.
     */
    private final boolean desiredMute;

    public SetMuteCalllback(Service service, boolean desiredMute, Handler handler) {
        super(service, desiredMute);
        this.handler = handler;
        this.desiredMute = desiredMute;
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        Message msg = Message.obtain(handler, DMCControlMessage.SETMUTESUC);
        Bundle data = new Bundle();
        data.putBoolean("mute", desiredMute);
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
