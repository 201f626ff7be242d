// Stand-in for the cling UPnP library (not served by the registry): a GENA event subscription to one service,
// holding the values of the last event received.
package org.fourthline.cling.model.gena;

import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class GENASubscription {

    protected final Service service;
    protected final String subscriptionId = "uuid:" + UUID.randomUUID();
    protected long currentSequence = -1;
    protected Map<String, StateVariableValue> currentValues = Collections.emptyMap();

    protected GENASubscription(Service service) {
        this.service = service;
    }

    public synchronized long getCurrentSequence() {
        return currentSequence;
    }

    /**
     * The values the last event carried, by state variable name.
     */
    public synchronized Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }

    /**
     * Takes one event from the service; the first one holds every evented value.
     */
    public void receive(Map<String, StateVariableValue> values) {
        synchronized (this) {
            currentSequence++;
            currentValues = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }
        eventReceived();
    }

    public abstract void established();

    public abstract void eventReceived();

    /**
     * Ends the subscription; reason is null when the subscriber ended it.
     */
    public abstract void end(CancelReason reason, UpnpResponse response);

    @Override
    public String toString() {
        return "(GENASubscription, SID: " + subscriptionId + ", SEQUENCE: " + getCurrentSequence() + ") " + service;
    }
}
