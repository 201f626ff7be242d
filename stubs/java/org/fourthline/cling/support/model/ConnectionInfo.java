// Stand-in for the cling-support library (not served by the registry): the answer of ConnectionManager
// GetCurrentConnectionInfo.
package org.fourthline.cling.support.model;

public class ConnectionInfo {

    private final int connectionID;
    private final int rcsID;
    private final int avTransportID;
    private final String protocolInfo;
    private final int peerConnectionID;
    private final String direction;
    private final String status;

    public ConnectionInfo(int connectionID, int rcsID, int avTransportID, String protocolInfo, int peerConnectionID,
                          String direction, String status) {
        this.connectionID = connectionID;
        this.rcsID = rcsID;
        this.avTransportID = avTransportID;
        this.protocolInfo = protocolInfo;
        this.peerConnectionID = peerConnectionID;
        this.direction = direction;
        this.status = status;
    }

    public int getConnectionID() {
        return connectionID;
    }

    public int getRcsID() {
        return rcsID;
    }

    public int getAvTransportID() {
        return avTransportID;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public int getPeerConnectionID() {
        return peerConnectionID;
    }

    /**
     * "Input" or "Output".
     */
    public String getDirection() {
        return direction;
    }

    /**
     * "OK", "ContentFormatMismatch", "InsufficientBandwidth", "UnreliableChannel" or "Unknown".
     */
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "(ConnectionInfo) " + connectionID + " " + direction + " " + status;
    }
}
