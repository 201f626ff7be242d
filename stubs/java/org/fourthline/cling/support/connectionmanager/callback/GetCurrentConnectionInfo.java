// Stand-in for the cling-support library (not served by the registry): the ConnectionManager GetCurrentConnectionInfo action.
package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.support.model.ConnectionInfo;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetCurrentConnectionInfo extends ActionCallback {

    public GetCurrentConnectionInfo(Service service, int connectionID) {
        this(service, null, connectionID);
    }

    public GetCurrentConnectionInfo(Service service, ControlPoint controlPoint, int connectionID) {
        super(new ActionInvocation(service.getAction("GetCurrentConnectionInfo")), controlPoint);
        getActionInvocation().setInput("ConnectionID", connectionID);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only ID, direction and status are kept, as strings; cling's ConnectionInfo also carries
        // protocol info and peer IDs, with enum direction and status.
        received(invocation, new ConnectionInfo(Integer.parseInt(invocation.getInput("ConnectionID")),
                invocation.getOutput("Direction"), invocation.getOutput("Status")));
    }

    public abstract void received(ActionInvocation invocation, ConnectionInfo connectionInfo);
}
