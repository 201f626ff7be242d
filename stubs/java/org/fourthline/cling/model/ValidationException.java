// Stand-in for the cling UPnP library (not served by the registry): a device graph that fails validation.
package org.fourthline.cling.model;

public class ValidationException extends Exception {
}
