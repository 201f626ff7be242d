// Stand-in for the cling-support library (not served by the registry): the AVTransport GetTransportInfo action.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetTransportInfo extends ActionCallback {

    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetTransportInfo")));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // An unknown state becomes CUSTOM and loses the reported string, which cling's CUSTOM
        // keeps as its value.
        received(invocation, new TransportInfo(TransportState.valueOrCustomOf(invocation.getOutput("CurrentTransportState")),
                invocation.getOutput("CurrentTransportStatus"), invocation.getOutput("CurrentSpeed")));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
