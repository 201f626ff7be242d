package com.lannero.music.dlna.entity;

import java.util.Map;

/**
 * The RenderingControl values (master channel) carried by one LastChange event. A value the event
 * did not carry is null.
 */
public class RenderingControlInfo {

    private final String volume;
    private final String mute;

    public RenderingControlInfo(Map<String, String> values) {
        volume = values.get("Volume");
        mute = values.get("Mute");
    }

    @Override
    public String toString() {
        return "RenderingControlInfo{volume=" + volume + ", mute=" + mute + "}";
    }
}
