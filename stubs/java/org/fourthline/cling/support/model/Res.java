// Stand-in for the cling-support library (not served by the registry): a DIDL-Lite resource, the URI of the media
// with its protocol info, size and duration.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {

    protected ProtocolInfo protocolInfo;
    protected Long size;
    protected String duration;
    protected String resolution;
    protected String value;

    public Res(ProtocolInfo protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public Res(MimeType mimeType, Long size, String value) {
        this(new ProtocolInfo(mimeType), size, value);
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getValue() {
        return value;
    }
}
