// Stand-in for the cling-support library (not served by the registry): the AVTransport GetMediaInfo action.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetMediaInfo extends ActionCallback {

    public GetMediaInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetMediaInfo")));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only these five outputs are kept; cling's MediaInfo also carries the next URI and its
        // metadata, the record medium and the write status.
        received(invocation, new MediaInfo(invocation.getOutput("CurrentURI"), invocation.getOutput("CurrentURIMetaData"),
                Long.parseLong(invocation.getOutput("NrTracks")), invocation.getOutput("MediaDuration"),
                invocation.getOutput("PlayMedium")));
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
