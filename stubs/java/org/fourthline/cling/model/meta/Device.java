// Stand-in for the cling UPnP library (not served by the registry): a UPnP device with its identity, type, details
// and services.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

public abstract class Device {

    private final DeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service... services) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.services = services != null ? services : new Service[0];
        for (Service service : this.services) {
            service.setDevice(this);
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services;
    }

    /**
     * @return the first service implementing the type (same namespace and type, same or later version), or null
     */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Manufacturer, model name and model number, those that are known, separated by spaces.
     */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details != null) {
            append(sb, details.getManufacturerDetails().getManufacturer());
            append(sb, details.getModelDetails().getModelName());
            append(sb, details.getModelDetails().getModelNumber());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (part != null && part.length() > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(part);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && identity.equals(((Device) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") Identity: " + identity + ", Type: " + type;
    }
}
