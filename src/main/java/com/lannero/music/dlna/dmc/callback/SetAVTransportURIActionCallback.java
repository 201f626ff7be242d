package com.lannero.music.dlna.dmc.callback;

import android.os.Handler;
import android.util.Log;

import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

/**
 * Hands the renderer the track to play. Once it is taken the handler is told to start playing
 * (PLAY); a refusal is PLAYMEDIAFAILED, no answer at all is DISCONNECTED.
 */
public class SetAVTransportURIActionCallback extends SetAVTransportURI {
    private static final String TAG = "SetAVTransportURI";
    private final Handler handler;

    public SetAVTransportURIActionCallback(Service service, String uri, String metadata, Handler handler) {
        super(service, uri, metadata);
        this.handler = handler;
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        handler.sendEmptyMessage(DMCControlMessage.PLAY);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        handler.sendEmptyMessage(operation == null ? DMCControlMessage.DISCONNECTED : DMCControlMessage.PLAYMEDIAFAILED);
    }
}
