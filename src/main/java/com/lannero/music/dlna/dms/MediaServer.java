package com.lannero.music.dlna.dms;

import android.content.Context;
import android.os.Build;

import com.lannero.music.R;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;

/**
 * The phone as a media server. It shares no content, so its ConnectionManager answers no
 * actions.
 */
public class MediaServer {

    private final LocalDevice device;

    public MediaServer(Context context) {
        UDN udn = UDN.uniqueSystemIdentifier("MediaServer");
        DeviceDetails details = new DeviceDetails(context.getString(R.string.app_name) + " (" + Build.MODEL + ")");
        device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaServer", 1), details,
                new Service(new UDAServiceType("ConnectionManager"), null));
    }

    public LocalDevice getDevice() {
        return device;
    }
}
