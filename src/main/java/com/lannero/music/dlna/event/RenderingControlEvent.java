/*
 * Turns each GENA event from a renderer's RenderingControl service into a RenderingControlInfo
 * built from the LastChange text. parseLastChange keeps instance 0 and, for Volume and Mute, only
 * the Master channel. Subclasses supply received and the other SubscriptionCallback hooks.
 */
package com.lannero.music.dlna.event;

import com.lannero.music.dlna.entity.RenderingControlInfo;
import com.lannero.music.dlna.util.Utils;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

/**
 * Subscribes to a renderer's RenderingControl events and hands each LastChange, parsed, to
 * received.
 */
public abstract class RenderingControlEvent extends SubscriptionCallback {

    public RenderingControlEvent(Service service) {
        super(service);
    }

    @Override
    protected void eventReceived(GENASubscription subscription) {
        StateVariableValue lastChange = subscription.getCurrentValues().get("LastChange");
        // No LastChange means no call to received.
        if (lastChange != null) {
            received(new RenderingControlInfo(Utils.parseLastChange(lastChange.toString())));
        }
    }

    public abstract void received(RenderingControlInfo info);
}
