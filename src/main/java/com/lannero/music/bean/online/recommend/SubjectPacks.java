/*
 * A list of nested Pack entries, each with a numeric id, a name, a track total and a big image
 * URL.
 */
package com.lannero.music.bean.online.recommend;

import java.util.List;

public class SubjectPacks {
    private List<Pack> packs;

    public List<Pack> getPacks() {
        return packs;
    }

    /**
     * Static nested, so Pack instances need no outer SubjectPacks.
     */
    public static class Pack {
        private long id;
        private String name;
        private int trackstotal;
        private String bigimg;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * An int count kept as given; it is not checked against any list size here.
         */
        public int getTrackstotal() {
            return trackstotal;
        }

        public String getBigimg() {
            return bigimg;
        }
    }
}
