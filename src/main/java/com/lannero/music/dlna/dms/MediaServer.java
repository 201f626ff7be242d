package com.lannero.music.dlna.dms;

import android.content.Context;
import android.os.Build;

import com.lannero.music.R;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;

/**
 * The phone as a media server. It shares no content, so it offers no services.
 */
public class MediaServer {

    private final LocalDevice device;

    public MediaServer(Context context) {
        UDN udn = UDN.uniqueSystemIdentifier("MediaServer");
        DeviceDetails details = new DeviceDetails(context.getString(R.string.app_name) + " (" + Build.MODEL + ")");
        try {
            device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaServer", 1), details,
                    new LocalService[0]);
        } catch (ValidationException e) {
            throw new IllegalStateException(e);
        }
    }

    public LocalDevice getDevice() {
        return device;
    }
}
