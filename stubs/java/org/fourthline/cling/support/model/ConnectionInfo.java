// Stand-in for the cling-support library (not served by the registry): the answer of ConnectionManager
// GetCurrentConnectionInfo.
package org.fourthline.cling.support.model;

public class ConnectionInfo {

    private final int connectionID;
    private final String direction;
    private final String status;

    /**
     * @param direction "Input" or "Output"
     * @param status    "OK", "ContentFormatMismatch", "InsufficientBandwidth", "UnreliableChannel" or "Unknown"
     */
    public ConnectionInfo(int connectionID, String direction, String status) {
        this.connectionID = connectionID;
        this.direction = direction;
        this.status = status;
    }

    @Override
    public String toString() {
        return "(ConnectionInfo) " + connectionID + " " + direction + " " + status;
    }
}
