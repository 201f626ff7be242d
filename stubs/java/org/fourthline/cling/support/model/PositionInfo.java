// Stand-in for the cling-support library (not served by the registry): the answer of AVTransport GetPositionInfo.
package org.fourthline.cling.support.model;

import org.fourthline.cling.model.ModelUtil;

public class PositionInfo {

    private final long track;
    private final String trackDuration;
    private final String trackURI;
    private final String relTime;

    public PositionInfo(long track, String trackDuration, String trackURI, String relTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    public long getTrackDurationSeconds() {
        // A null duration goes straight to fromTimeString here; cling's PositionInfo returns 0 for
        // it.
        return ModelUtil.fromTimeString(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        // cling returns 0 for a null or NOT_IMPLEMENTED relative time; this stub parses it as
        // given.
        return ModelUtil.fromTimeString(relTime);
    }

    @Override
    public String toString() {
        return "(PositionInfo) Track: " + track + " RelTime: " + relTime + " Duration: " + trackDuration
                + " URI: " + trackURI;
    }
}
