package com.lannero.music.mac;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi interface's hardware address.
 */
public class DeviceMACUtils {

    /** What Android reports when the address is hidden from apps. */
    public static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * "aa:bb:cc:dd:ee:ff" of wlan0, or UNKNOWN_MAC when the system doesn't reveal it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no network interfaces visible
        }
        return UNKNOWN_MAC;
    }
}
