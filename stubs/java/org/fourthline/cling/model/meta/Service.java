// Stand-in for the cling UPnP library (not served by the registry): a service of a device, with its actions, the
// executor that answers them and the GENA subscriptions to its evented state variables.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.ServiceType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Service {

    private final ServiceType serviceType;
    private final ActionExecutor executor;
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final List<GENASubscription> subscriptions = new CopyOnWriteArrayList<>();
    private Device device;

    public Service(ServiceType serviceType, ActionExecutor executor, String... actionNames) {
        this.serviceType = serviceType;
        this.executor = executor;
        for (String name : actionNames) {
            actions.put(name, new Action(name, this));
        }
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public ActionExecutor getExecutor() {
        return executor;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    /**
     * @return null when the service has no action of that name
     */
    public Action getAction(String name) {
        return actions.get(name);
    }

    public Action[] getActions() {
        return actions.values().toArray(new Action[0]);
    }

    public List<GENASubscription> getSubscriptions() {
        return Collections.unmodifiableList(subscriptions);
    }

    public void addSubscription(GENASubscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * @return false when the subscription was not (or no longer) registered
     */
    public boolean removeSubscription(GENASubscription subscription) {
        return subscriptions.remove(subscription);
    }

    /**
     * The current values of the evented state variables, the initial event of a new subscription.
     */
    public Map<String, StateVariableValue> getCurrentValues() {
        return toValues(executor.getEventedValues(this));
    }

    /**
     * Sends an event with the given changed values to every subscriber.
     */
    public void fireEvent(Map<String, Object> changedValues) {
        Map<String, StateVariableValue> values = toValues(changedValues);
        for (GENASubscription subscription : subscriptions) {
            subscription.receive(values);
        }
    }

    private Map<String, StateVariableValue> toValues(Map<String, Object> raw) {
        Map<String, StateVariableValue> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            values.put(e.getKey(), new StateVariableValue(e.getKey(), e.getValue()));
        }
        return values;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceType;
    }
}
