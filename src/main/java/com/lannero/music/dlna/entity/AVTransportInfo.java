package com.lannero.music.dlna.entity;

import java.util.Map;

/**
 * The AVTransport values carried by one LastChange event. A value the event did not carry is
 * null.
 */
public class AVTransportInfo {

    private final String transportState;
    private final String currentTrackURI;

    public AVTransportInfo(Map<String, String> values) {
        transportState = values.get("TransportState");
        currentTrackURI = values.get("CurrentTrackURI");
    }

    /** One of STOPPED, PLAYING, PAUSED_PLAYBACK, TRANSITIONING, NO_MEDIA_PRESENT. */
    public String getTransportState() {
        return transportState;
    }

    public String getCurrentTrackURI() {
        return currentTrackURI;
    }

    @Override
    public String toString() {
        return "AVTransportInfo{transportState=" + transportState + ", currentTrackURI=" + currentTrackURI + "}";
    }
}
