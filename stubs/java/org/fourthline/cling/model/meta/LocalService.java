// Stand-in for the cling UPnP library (not served by the registry): a service this application implements itself.
// The app's own devices offer none, so nothing here makes one.
package org.fourthline.cling.model.meta;

public abstract class LocalService extends Service {

    private LocalService() {
        super(null, null);
    }
}
