// Stand-in for the cling UPnP library (not served by the registry): the known local and remote devices, and the
// listeners told of every change. Removing a device ends the subscriptions to its services.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class Registry {

    private static final Logger log = Logger.getLogger(Registry.class.getName());

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<RegistryListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public void addDevice(LocalDevice device) {
        synchronized (this) {
            localDevices.put(device.getIdentity().getUdn(), device);
        }
        log.fine("Adding local device: " + device);
        // Listeners are called here on the caller's thread, one after another; the cling registry
        // hands each callback to its listener executor instead.
        for (RegistryListener listener : listeners) {
            listener.localDeviceAdded(this, device);
        }
    }

    /**
     * A device already known is updated; a new one is discovered and added.
     */
    public void addDevice(RemoteDevice device) {
        RemoteDevice known;
        synchronized (this) {
            known = remoteDevices.put(device.getIdentity().getUdn(), device);
        }
        for (RegistryListener listener : listeners) {
            if (known != null) {
                listener.remoteDeviceUpdated(this, device);
            } else {
                listener.remoteDeviceDiscoveryStarted(this, device);
            }
        }
        if (known == null) {
            log.fine("Adding remote device: " + device);
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceAdded(this, device);
            }
        }
    }

    public boolean removeDevice(LocalDevice device) {
        synchronized (this) {
            if (localDevices.remove(device.getIdentity().getUdn()) == null) {
                return false;
            }
        }
        endSubscriptions(device);
        for (RegistryListener listener : listeners) {
            listener.localDeviceRemoved(this, device);
        }
        return true;
    }

    public boolean removeDevice(RemoteDevice device) {
        synchronized (this) {
            if (remoteDevices.remove(device.getIdentity().getUdn()) == null) {
                return false;
            }
        }
        endSubscriptions(device);
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, device);
        }
        return true;
    }

    public void removeAllLocalDevices() {
        for (LocalDevice device : getLocalDevices()) {
            removeDevice(device);
        }
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice device : getRemoteDevices()) {
            removeDevice(device);
        }
    }

    public synchronized Collection<LocalDevice> getLocalDevices() {
        return new ArrayList<>(localDevices.values());
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<>(remoteDevices.values());
    }

    public synchronized Collection<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>(localDevices.values());
        devices.addAll(remoteDevices.values());
        return devices;
    }

    /**
     * rootOnly is ignored, so only devices added directly are found; in cling, false also finds
     * embedded devices by their UDN.
     */
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        Device device = localDevices.get(udn);
        return device != null ? device : remoteDevices.get(udn);
    }

    public void shutdown() {
        for (RegistryListener listener : listeners) {
            listener.beforeShutdown(this);
        }
        removeAllRemoteDevices();
        removeAllLocalDevices();
        for (RegistryListener listener : listeners) {
            listener.afterShutdown();
        }
        listeners.clear();
    }

    private void endSubscriptions(Device device) {
        for (Service service : device.getServices()) {
            for (GENASubscription subscription : service.getSubscriptions()) {
                subscription.end(CancelReason.DEVICE_WAS_REMOVED, null);
            }
        }
    }
}
