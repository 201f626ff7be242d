/*
 * Runs ConnectionManager GetProtocolInfo on the renderer and checks its sink list against one
 * wanted MIME type before a URL is handed over. received parses the wanted type and scans the sink
 * entries with the wildcard-aware matches helper. The first hit posts SETURL and ends the scan.
 * With no hit, it posts a failure message chosen by the wanted top-level type. A failure with no
 * response object posts DISCONNECTED, and a renderer's error reply is only logged.
 */
package com.lannero.music.dlna.dmc.callback;

import android.os.Handler;
import android.util.Log;

import com.lannero.music.dlna.constants.DMCControlMessage;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;
import org.seamless.util.MimeType;

/**
 * Asks whether the renderer can play a MIME type ("audio/flac"). If it can, the handler gets
 * SETURL; if not, PLAYAUDIOFAILED, PLAYIMAGEFAILED or PLAYVIDEOFAILED by the kind of media
 * (PLAYMEDIAFAILED for any other).
 */
public class GetProtocolInfoCallback extends GetProtocolInfo {
    private static final String TAG = "GetProtocolInfo";
    private final String mimeType;
    private final Handler handler;

    public GetProtocolInfoCallback(Service service, ControlPoint controlPoint, String mimeType, Handler handler) {
        super(service, controlPoint);
        this.mimeType = mimeType;
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos) {
        MimeType wanted = MimeType.valueOf(mimeType);
        // Only sink entries count, because they list what the renderer can play. The source
        // entries are ignored.
        for (ProtocolInfo info : sinkProtocolInfos) {
            MimeType sink = info.getContentFormatMimeType();
            if (sink != null && matches(sink.getType(), wanted.getType()) && matches(sink.getSubtype(), wanted.getSubtype())) {
                handler.sendEmptyMessage(DMCControlMessage.SETURL);
                return;
            }
        }
        Log.e(TAG, "renderer can't play " + mimeType);
        switch (wanted.getType()) {
            case "audio":
                handler.sendEmptyMessage(DMCControlMessage.PLAYAUDIOFAILED);
                break;
            case "image":
                handler.sendEmptyMessage(DMCControlMessage.PLAYIMAGEFAILED);
                break;
            case "video":
                handler.sendEmptyMessage(DMCControlMessage.PLAYVIDEOFAILED);
                break;
            default:
                handler.sendEmptyMessage(DMCControlMessage.PLAYMEDIAFAILED);
        }
    }

    /**
     * Only the offered side may be the wildcard "*". Otherwise the two parts are compared ignoring
     * case.
     */
    private static boolean matches(String offered, String wanted) {
        return MimeType.WILDCARD.equals(offered) || offered.equalsIgnoreCase(wanted);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "failure: " + defaultMsg);
        if (operation == null) {
            handler.sendEmptyMessage(DMCControlMessage.DISCONNECTED);
        }
    }
}
