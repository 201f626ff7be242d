// Stand-in for the cling-support library (not served by the registry): the answer of AVTransport
// GetDeviceCapabilities, each a comma separated list.
package org.fourthline.cling.support.model;

public class DeviceCapabilities {

    private final String playMedia;
    private final String recMedia;
    private final String recQualityModes;

    public DeviceCapabilities(String playMedia, String recMedia, String recQualityModes) {
        this.playMedia = playMedia;
        this.recMedia = recMedia;
        this.recQualityModes = recQualityModes;
    }

    public String[] getPlayMedia() {
        return playMedia.split(",");
    }

    public String[] getRecMedia() {
        return recMedia.split(",");
    }

    public String[] getRecQualityModes() {
        return recQualityModes.split(",");
    }
}
