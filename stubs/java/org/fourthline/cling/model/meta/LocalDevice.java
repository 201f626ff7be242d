// Stand-in for the cling UPnP library (not served by the registry): a device this application hosts itself.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService[] services)
            throws ValidationException {
        super(identity, type, details, services);
    }
}
