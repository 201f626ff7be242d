// Stand-in for the cling UPnP library (not served by the registry): why a GENA subscription ended.
package org.fourthline.cling.model.gena;

public enum CancelReason {
    RENEWAL_FAILED,
    DEVICE_WAS_REMOVED,
    UNSUBSCRIBE_FAILED,
    EXPIRED
}
