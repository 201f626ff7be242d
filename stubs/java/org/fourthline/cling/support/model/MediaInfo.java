// Stand-in for the cling-support library (not served by the registry): the answer of AVTransport GetMediaInfo.
package org.fourthline.cling.support.model;

/**
 * This stub lacks the library's next-URI, next-metadata, record medium and write status fields.
 */
public class MediaInfo {

    private final String currentURI;
    private final String currentURIMetaData;
    private final long numberOfTracks;
    private final String mediaDuration;
    private final String playMedium;

    public MediaInfo(String currentURI, String currentURIMetaData, long numberOfTracks, String mediaDuration,
                     String playMedium) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.numberOfTracks = numberOfTracks;
        this.mediaDuration = mediaDuration;
        this.playMedium = playMedium;
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    public long getNumberOfTracks() {
        return numberOfTracks;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getPlayMedium() {
        return playMedium;
    }
}
