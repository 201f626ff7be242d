/*
 * Runs RenderingControl SetVolume with the given level and reports nothing to any handler on
 * success. Every failure is only logged, including one with no response, so a lost renderer is not
 * signalled from here.
 */
package com.lannero.music.dlna.dmc.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/** Sets the renderer's volume (0 to 100); the renderer reports the change in its events. */
public class SetVolumeCallback extends SetVolume {
    private static final String TAG = "SetVolumeCallback";

    public SetVolumeCallback(Service service, long newVolume) {
        super(service, newVolume);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
    }
}
