// Stand-in for the cling UPnP library (not served by the registry): what AndroidUpnpServiceImpl's binder offers.
package org.fourthline.cling.android;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
