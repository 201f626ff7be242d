package com.lannero.music.dlna.dmp;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;

import java.util.Locale;

/**
 * One entry of the renderer list. Two items are equal when they wrap the same device (same UDN),
 * so an item built again for a removed device finds the one that was added.
 */
public class DeviceItem {

    private final Device device;
    private final UDN udn;
    private final String[] label;

    /**
     * @param label   the friendly name, shown in the list
     * @param display the manufacturer and model
     * @param type    the kind of device, for the log
     */
    public DeviceItem(Device device, String label, String display, String type) {
        this.device = device;
        this.udn = device.getIdentity().getUdn();
        this.label = new String[]{label, display, type};
    }

    public DeviceItem(Device device) {
        this(device, device.getDetails() != null ? device.getDetails().getFriendlyName() : null,
                device.getDisplayString(), device.getType() != null ? device.getType().getDisplayString() : null);
    }

    public Device getDevice() {
        return device;
    }

    public UDN getUdn() {
        return udn;
    }

    public String getLabel() {
        return label[0];
    }

    /**
     * True for the vendor's own player box, whose manufacturer or model carries the vendor name
     * "DFIM". That box takes track ids ("hifi" URI) instead of stream URLs, and reports the track
     * it plays as "hifi:musicid=N".
     */
    public boolean isDfimDevide() {
        if (device.getDetails() == null) {
            return false;
        }
        String manufacturer = device.getDetails().getManufacturerDetails() != null
                ? device.getDetails().getManufacturerDetails().getManufacturer() : null;
        String model = device.getDetails().getModelDetails() != null
                ? device.getDetails().getModelDetails().getModelName() : null;
        return hasVendorName(manufacturer) || hasVendorName(model);
    }

    private static boolean hasVendorName(String text) {
        return text != null && text.toLowerCase(Locale.US).contains("dfim");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceItem && udn.equals(((DeviceItem) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }

    /** The friendly name, or the manufacturer and model when the device has none. */
    @Override
    public String toString() {
        return label[0] != null && label[0].length() > 0 ? label[0] : label[1];
    }
}
