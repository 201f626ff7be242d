/*
 * Runs RenderingControl GetVolume and forwards the current volume to the handler together with the
 * step the caller asked for, so a single SETVOLUME message carries both. A failure with no
 * response object posts DISCONNECTED, while an error reply from the renderer is only logged.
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
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

/**
 * Reads the renderer's volume and hands it to the handler as SETVOLUME, with "getVolume" the
 * volume and "isSetVolume" the step asked for (0 down, otherwise up).
 */
public class GetVolumeCallback extends GetVolume {
    private static final String TAG = "GetVolumeCallback";
    private final Handler handler;
    /**
     * Passed through unchanged. This class never applies the step to the volume itself.
     */
    private final int volumeStep;

    public GetVolumeCallback(Handler handler, int volumeStep, Service service) {
        super(service);
        this.handler = handler;
        this.volumeStep = volumeStep;
    }

    @Override
    public void received(ActionInvocation invocation, int currentVolume) {
        Message msg = Message.obtain(handler, DMCControlMessage.SETVOLUME);
        Bundle data = new Bundle();
        data.putInt("isSetVolume", volumeStep);
        // Stored with putLong although the value is an int, so the receiver must read it with
        // getLong.
        data.putLong("getVolume", currentVolume);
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
