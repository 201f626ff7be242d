/*
 * Runs the UPnP ConnectionManager GetCurrentConnectionInfo action for one connection ID on the
 * given service through the Cling control point. It only logs the outcome: the ConnectionInfo on
 * success, the default message on failure.
 */
package com.lannero.music.dlna.dmc.callback;

import android.util.Log;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetCurrentConnectionInfo;
import org.fourthline.cling.support.model.ConnectionInfo;

/** Logs one connection of the renderer's ConnectionManager. */
public class CurrentConnectionInfoCallback extends GetCurrentConnectionInfo {
    /**
     * Log tag shared by both the success and failure callbacks.
     */
    private static final String TAG = "CurrentConnectionInfo";

    public CurrentConnectionInfoCallback(Service service, ControlPoint controlPoint, int connectionID) {
        super(service, controlPoint, connectionID);
    }

    @Override
    public void received(ActionInvocation invocation, ConnectionInfo connectionInfo) {
        Log.i(TAG, "connection: " + connectionInfo);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
    }
}
