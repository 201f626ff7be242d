package com.lannero.music.dlna.dmr;

import android.app.Activity;
import android.os.Build;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;

/**
 * The phone's own media renderer, listed first as "本机". Its UDN is kept in AppContext.localUDN,
 * so that AppContext.isLocalDevice() holds while it is the chosen renderer and the app plays on
 * its own player. The UDN stays the same across runs. The app sends it nothing over UPnP, so it
 * offers no services: a renderer call on it finds no service and does nothing.
 */
public class ZxtMediaRenderer {

    private final LocalDevice device;

    /**
     * @param id which renderer of this phone, part of its UDN
     */
    public ZxtMediaRenderer(int id, Activity activity) {
        UDN udn = UDN.uniqueSystemIdentifier("ZxtMediaRenderer" + id);
        String name = activity.getString(R.string.app_name) + " (" + Build.MODEL + ")";
        try {
            device = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
                    new DeviceDetails(name), new LocalService[0]);
        } catch (ValidationException e) {
            throw new IllegalStateException(e);
        }
        AppContext.localUDN = udn;
    }

    public LocalDevice getDevice() {
        return device;
    }
}
