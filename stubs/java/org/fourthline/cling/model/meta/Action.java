// Stand-in for the cling UPnP library (not served by the registry): one named action of a service.
package org.fourthline.cling.model.meta;

public class Action {

    private final String name;
    private final Service service;

    Action(String name, Service service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }

    @Override
    public String toString() {
        return "(Action) " + name + " of " + service.getServiceType();
    }
}
