package com.lannero.music.dlna.dmc.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Reads the renderer's position and hands it to the handler as GAIN_POSITION, arg1 the position
 * and arg2 the track duration, both in milliseconds. A renderer that no longer answers is
 * DISCONNECTED.
 */
public class GetPositionInfoCallback extends GetPositionInfo {
    private static final String TAG = "GetPositionInfo";
    private final Handler handler;

    public GetPositionInfoCallback(Service service, Handler handler, Context context) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation invocation, PositionInfo positionInfo) {
        Message msg = Message.obtain(handler, DMCControlMessage.GAIN_POSITION);
        msg.arg1 = (int) (positionInfo.getTrackElapsedSeconds() * 1000);
        msg.arg2 = (int) (positionInfo.getTrackDurationSeconds() * 1000);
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
