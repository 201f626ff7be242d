// Stand-in for the cling UPnP library (not served by the registry): what answers the actions of a service (the
// device's implementation; for a remote device, the device at the other end of the network).
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.Map;

public interface ActionExecutor {

    /**
     * Runs the invocation: reads its input values and sets its output values.
     *
     * @throws ActionException with the UPnP error code when the action fails
     */
    void execute(ActionInvocation invocation) throws ActionException;

    /**
     * The current values of the service's evented state variables, by name.
     */
    Map<String, Object> getEventedValues(Service service);
}
