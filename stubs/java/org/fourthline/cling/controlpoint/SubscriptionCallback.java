// Stand-in for the cling UPnP library (not served by the registry): subscribes to a service's GENA events and
// reports the subscription's life and each event received.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

/**
 * Subscribes to a service in-process: run registers a subscription on the service, then at once
 * reports established and an initial event with every evented value, and end unregisters it and
 * reports ended. Unlike cling, run needs no control point here, and eventsMissed is never called.
 */
public abstract class SubscriptionCallback implements Runnable {

    protected final Service service;
    private ControlPoint controlPoint;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public synchronized ControlPoint getControlPoint() {
        return controlPoint;
    }

    public synchronized void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    public synchronized GENASubscription getSubscription() {
        return subscription;
    }

    /**
     * Subscribes; established, then the initial event with every evented value, follow at once.
     */
    public void run() {
        if (service == null) {
            failed(null, null, null, "Subscription failed: no service to subscribe to");
            return;
        }
        GENASubscription s;
        synchronized (this) {
            if (subscription != null) {
                return;
            }
            s = subscription = new GENASubscription(service) {
                @Override
                public void established() {
                    SubscriptionCallback.this.established(this);
                }

                @Override
                public void eventReceived() {
                    SubscriptionCallback.this.eventReceived(this);
                }

                @Override
                public void end(CancelReason reason, UpnpResponse response) {
                    if (!service.removeSubscription(this)) {
                        return;
                    }
                    synchronized (SubscriptionCallback.this) {
                        if (subscription == this) {
                            subscription = null;
                        }
                    }
                    ended(this, reason, response);
                }
            };
        }
        service.addSubscription(s);
        s.established();
        s.receive(service.getCurrentValues());
    }

    /**
     * Unsubscribes; ended follows with a null reason.
     */
    public void end() {
        GENASubscription s = getSubscription();
        if (s != null) {
            s.end(null, new UpnpResponse(200, "OK"));
        }
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                   String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    @Override
    public String toString() {
        return "(SubscriptionCallback) " + service;
    }
}
