// Stand-in for the cling UPnP library (not served by the registry): a device's unique name, "uuid:<id>".
package org.fourthline.cling.model.types;

import java.util.UUID;

public class UDN {

    public static final String PREFIX = "uuid:";

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public UDN(UUID uuid) {
        this.identifierString = uuid.toString();
    }

    /**
     * The same salt gives the same UDN on this device on every run.
     */
    public static UDN uniqueSystemIdentifier(String salt) {
        String seed = salt + android.os.Build.MANUFACTURER + android.os.Build.MODEL + android.os.Build.SERIAL;
        return new UDN(UUID.nameUUIDFromBytes(seed.getBytes()));
    }

    public static UDN valueOf(String udnString) {
        return new UDN(udnString.startsWith(PREFIX) ? udnString.substring(PREFIX.length()) : udnString);
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public String toString() {
        return PREFIX + identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }
}
