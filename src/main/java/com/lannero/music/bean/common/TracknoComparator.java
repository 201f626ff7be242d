package com.lannero.music.bean.common;

import java.util.Comparator;

/**
 * Orders the tracks of one disk by ascending track number.
 */
public class TracknoComparator implements Comparator<AbstractMusic> {
    @Override
    public int compare(AbstractMusic m1, AbstractMusic m2) {
        return Integer.compare(m1.getTrackno(), m2.getTrackno());
    }
}
