package com.lannero.music.ui.popwindow;

/**
 * Told when a device sheet (3.5 mm, OTG, Bluetooth, DLNA) closes, so the host redraws the
 * connection state of its output devices.
 */
public interface RefreshDeviceListener {
    void onRefreshDevice();
}
