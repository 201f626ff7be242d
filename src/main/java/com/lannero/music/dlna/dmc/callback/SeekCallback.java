/*
 * Runs AVTransport Seek to a relative time. When the seek succeeds, and also when the renderer
 * refuses it, it calls DMCControl.getTransportInfo with true so the player follows the renderer's
 * state again. A refusal also shows a short Toast. A failure with no response object posts
 * DISCONNECTED and skips that read-back.
 */
package com.lannero.music.dlna.dmc.callback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lannero.music.dlna.constants.DMCControlMessage;
import com.lannero.music.dlna.dmc.DMCControl;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

/**
 * Seeks the renderer to a time ("H:MM:SS"). The player is Preparing while the seek runs; after it,
 * the renderer's transport state is read back to set the player Playing or Paused again.
 */
public class SeekCallback extends Seek {
    private static final String TAG = "SeekCallback";
    private final Context context;
    private final Handler handler;

    public SeekCallback(Context context, Service service, String relativeTimeTarget, Handler handler) {
        super(service, relativeTimeTarget);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        DMCControl.getInstance().getTransportInfo(true);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        if (operation == null) {
            handler.sendEmptyMessage(DMCControlMessage.DISCONNECTED);
            return;
        }
        // Posted through the handler so the Toast is made on the handler's Looper thread, not on
        // the thread running this callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "设备不支持跳转到该位置", Toast.LENGTH_SHORT).show();
            }
        });
        // The state is read back even after a refused seek, so the player does not stay in the
        // state set while the seek ran.
        DMCControl.getInstance().getTransportInfo(true);
    }
}
