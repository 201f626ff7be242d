/*
 * Runs the AVTransport GetDeviceCapabilities action on a renderer and only logs the outcome: the
 * play-media list on success, the library's default message on failure. It sends nothing to any
 * handler and changes no player state, so its result serves only as a diagnostic trace.
 */
package com.lannero.music.dlna.dmc.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetDeviceCapabilities;
import org.fourthline.cling.support.model.DeviceCapabilities;

import java.util.Arrays;

/** Logs the media the renderer can play from. */
public class GetDeviceCapabilitiesCallback extends GetDeviceCapabilities {
    private static final String TAG = "GetDeviceCapabilities";

    public GetDeviceCapabilitiesCallback(Service service) {
        super(service);
    }

    @Override
    public void received(ActionInvocation invocation, DeviceCapabilities caps) {
        Log.i(TAG, "play media: " + Arrays.toString(caps.getPlayMedia()));
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
    }
}
