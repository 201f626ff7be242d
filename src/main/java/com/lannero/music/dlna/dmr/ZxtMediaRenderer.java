package com.lannero.music.dlna.dmr;

import android.app.Activity;
import android.os.Build;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;

import org.fourthline.cling.StandInRenderer;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.types.UDN;

/**
 * The phone's own media renderer, listed first as "本机". Its UDN is kept in AppContext.localUDN,
 * so that AppContext.isLocalDevice() holds while it is the chosen renderer and the app plays on
 * its own player. The UDN stays the same across runs.
 */
public class ZxtMediaRenderer {

    private final LocalDevice device;

    /**
     * @param id which renderer of this phone, part of its UDN
     */
    public ZxtMediaRenderer(int id, Activity activity) {
        UDN udn = UDN.uniqueSystemIdentifier("ZxtMediaRenderer" + id);
        String name = activity.getString(R.string.app_name) + " (" + Build.MODEL + ")";
        device = (LocalDevice) new StandInRenderer(name, udn, true).getDevice();
        AppContext.localUDN = udn;
    }

    public LocalDevice getDevice() {
        return device;
    }
}
