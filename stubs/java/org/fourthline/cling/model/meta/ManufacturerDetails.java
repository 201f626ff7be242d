// Stand-in for the cling UPnP library (not served by the registry): the manufacturer part of a device description.
package org.fourthline.cling.model.meta;

public class ManufacturerDetails {

    private final String manufacturer;

    public ManufacturerDetails(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
