/*
 * Playlist detail reached through data, then summary for the name and covers, introduction, and
 * tracksInfo for the TracksInfo list. Each level stays null if unset, so callers check data before
 * going deeper.
 */
package com.lannero.music.bean.playlist;

import java.util.List;

public class DetailPlaylistBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so it is built without an outer instance.
     */
    public static class DataBean {
        private SummaryBean summary;
        private String introduction;
        private List<TracksInfo> tracksInfo;

        public SummaryBean getSummary() {
            return summary;
        }

        public String getIntroduction() {
            return introduction;
        }

        public List<TracksInfo> getTracksInfo() {
            return tracksInfo;
        }
    }

    /**
     * The same cover pair as AllPlaylistData, here nested under data.summary.
     */
    public static class SummaryBean {
        private String name;
        private String coverUrl;
        private String defaultCoverUrl;

        public String getName() {
            return name;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDefaultCoverUrl() {
            return defaultCoverUrl;
        }
    }
}
