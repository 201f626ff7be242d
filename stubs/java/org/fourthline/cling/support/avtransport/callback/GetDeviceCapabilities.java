// Stand-in for the cling-support library (not served by the registry): the AVTransport GetDeviceCapabilities action.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.support.model.DeviceCapabilities;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetDeviceCapabilities extends ActionCallback {

    public GetDeviceCapabilities(Service service) {
        super(new ActionInvocation(service.getAction("GetDeviceCapabilities")));
        getActionInvocation().setInput("InstanceID", "0");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The three lists stay raw comma separated strings, where cling parses them into storage
        // medium and record quality mode values.
        received(invocation, new DeviceCapabilities(invocation.getOutput("PlayMedia"), invocation.getOutput("RecMedia"),
                invocation.getOutput("RecQualityModes")));
    }

    public abstract void received(ActionInvocation invocation, DeviceCapabilities caps);
}
