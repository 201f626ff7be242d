// Stand-in for the cling UPnP library (not served by the registry): runs one action invocation against the
// service's device and reports success or failure.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

import java.util.logging.Logger;

/**
 * Runs the invocation once, then calls success, or failure when the executor throws an
 * ActionException; subclasses supply both.
 */
public abstract class ActionCallback implements Runnable {

    private static final Logger log = Logger.getLogger(ActionCallback.class.getName());

    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    protected ActionCallback(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    public synchronized ActionCallback setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        return this;
    }

    /**
     * A UPnP error of the device comes back as HTTP 500 with its error code; a device that gives no answer comes
     * back with no response at all.
     */
    public void run() {
        try {
            // Runs the action directly through the service's executor and ignores the control
            // point, unlike cling, which sends a remote service's action over the network through
            // the control point.
            actionInvocation.getAction().getService().getExecutor().execute(actionInvocation);
        } catch (ActionException ex) {
            actionInvocation.setFailure(ex);
            UpnpResponse response = ex.getErrorCode() == ActionException.NO_RESPONSE
                    ? null : new UpnpResponse(500, "Internal Server Error");
            log.fine("Action failed: " + actionInvocation + ": " + ex);
            failure(actionInvocation, response);
            return;
        }
        success(actionInvocation);
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
        String message = "Error: ";
        ActionException exception = invocation.getFailure();
        if (exception != null) {
            message = message + exception.getMessage();
        }
        if (operation != null) {
            message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
        }
        return message;
    }

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
