// Stand-in for the cling UPnP library (not served by the registry): a failed action with its UPnP error code.
package org.fourthline.cling.model.action;

public class ActionException extends Exception {

    /**
     * Error code of a device that gave no response at all.
     */
    public static final int NO_RESPONSE = -1;

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "(ActionException) " + errorCode + ": " + getMessage();
    }
}
