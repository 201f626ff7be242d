// Stand-in for the cling-support library (not served by the registry): the ConnectionManager GetProtocolInfo action.
package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.support.model.ProtocolInfos;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetProtocolInfo extends ActionCallback {

    public GetProtocolInfo(Service service) {
        this(service, null);
    }

    public GetProtocolInfo(Service service, ControlPoint controlPoint) {
        super(new ActionInvocation(service.getAction("GetProtocolInfo")), controlPoint);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Parse errors propagate from here in this stub, whereas the library catches them and
        // reports them through failure() instead.
        received(invocation, new ProtocolInfos(invocation.getOutput("Sink")),
                new ProtocolInfos(invocation.getOutput("Source")));
    }

    public abstract void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos);
}
