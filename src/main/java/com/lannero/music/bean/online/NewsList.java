/*
 * Holds two lists of the nested News type, one under list and one under top, each read-only and
 * null until filled.
 */
package com.lannero.music.bean.online;

import java.util.List;

public class NewsList {
    private List<News> list;
    private List<News> top;

    public List<News> getList() {
        return list;
    }

    public List<News> getTop() {
        return top;
    }

    /**
     * Static nested, so a News can exist without a NewsList instance.
     */
    public static class News {
        private String title;
        private String pic;
        private String newsUrl;
        private String source;
        /**
         * newsDate is kept as a raw long, not a Date, so callers format it themselves.
         */
        private long newsDate;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getNewsUrl() {
            return newsUrl;
        }

        public String getSource() {
            return source;
        }

        public long getNewsDate() {
            return newsDate;
        }
    }
}
