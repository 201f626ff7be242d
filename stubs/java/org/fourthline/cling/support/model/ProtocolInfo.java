// Stand-in for the cling-support library (not served by the registry): "protocol:network:contentFormat:additionalInfo".
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {

    public static final String WILDCARD = "*";

    /**
     * Held as a plain string; in cling the protocol is a Protocol enum and getProtocol returns
     * that.
     */
    protected final String protocol;
    protected final String network;
    protected final String contentFormat;
    protected final String additionalInfo;

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    /**
     * HTTP GET of that content format on any network.
     */
    public ProtocolInfo(MimeType contentFormatMimeType) {
        this("http-get", WILDCARD, contentFormatMimeType.toString(), WILDCARD);
    }

    public ProtocolInfo(String s) {
        String[] parts = s.trim().split(":", 4);
        if (parts.length != 4) {
            // cling throws InvalidValueException here instead.
            throw new IllegalArgumentException("Can't parse ProtocolInfo string: " + s);
        }
        this.protocol = parts[0];
        this.network = parts[1];
        this.contentFormat = parts[2];
        this.additionalInfo = parts[3];
    }

    public String getProtocol() {
        return protocol;
    }

    public String getNetwork() {
        return network;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    public MimeType getContentFormatMimeType() {
        return MimeType.valueOf(contentFormat);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
