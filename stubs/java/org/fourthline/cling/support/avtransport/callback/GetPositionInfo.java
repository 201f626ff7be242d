// Stand-in for the cling-support library (not served by the registry): the AVTransport GetPositionInfo action.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetPositionInfo")));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only four outputs are kept; cling's PositionInfo also carries track metadata, absolute
        // time and both counters.
        received(invocation, new PositionInfo(Long.parseLong(invocation.getOutput("Track")),
                invocation.getOutput("TrackDuration"), invocation.getOutput("TrackURI"),
                invocation.getOutput("RelTime")));
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
