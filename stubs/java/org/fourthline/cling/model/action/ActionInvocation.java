// Stand-in for the cling UPnP library (not served by the registry): one call of an action, with its input and
// output argument values (as their UPnP string forms) and its failure.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInvocation {

    private final Action action;
    private final Map<String, String> input = new LinkedHashMap<>();
    private final Map<String, String> output = new LinkedHashMap<>();
    private ActionException failure;

    public ActionInvocation(Action action) {
        if (action == null) {
            throw new IllegalArgumentException("Action can not be null");
        }
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Booleans are sent as "1" and "0", everything else by its string form.
     */
    public void setInput(String argumentName, Object value) {
        input.put(argumentName, toUpnp(value));
    }

    public String getInput(String argumentName) {
        return input.get(argumentName);
    }

    public Map<String, String> getInputMap() {
        return Collections.unmodifiableMap(input);
    }

    public void setOutput(String argumentName, Object value) {
        output.put(argumentName, toUpnp(value));
    }

    public String getOutput(String argumentName) {
        return output.get(argumentName);
    }

    public Map<String, String> getOutputMap() {
        return Collections.unmodifiableMap(output);
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }

    private static String toUpnp(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "(ActionInvocation) " + action.getName() + " " + input;
    }
}
