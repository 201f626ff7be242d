/*
 * Runs the AVTransport GetMediaInfo action and writes the answer to the log. Neither success nor
 * failure reaches a handler or the player, so it changes no state.
 */
package com.lannero.music.dlna.dmc.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.model.MediaInfo;

/** Logs the media the renderer holds (URI, track count, duration). */
public class GetMediaInfoCallback extends GetMediaInfo {
    private static final String TAG = "GetMediaInfo";

    public GetMediaInfoCallback(Service service) {
        super(service);
    }

    @Override
    public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
        Log.i(TAG, "uri: " + mediaInfo.getCurrentURI() + ", tracks: " + mediaInfo.getNumberOfTracks()
                + ", duration: " + mediaInfo.getMediaDuration());
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // Failures are only logged here. Unlike the handler-backed callbacks, a renderer that
        // gives no response is not reported as DISCONNECTED.
        Log.e(TAG, "failure: " + defaultMsg);
    }
}
