/*
 * Download plan state: a list of DownloadSet products, a left count, a canBuy flag, an end date
 * string and a valid total, all read-only.
 */
package com.lannero.music.bean.streammealinfo;

import java.util.List;

public class DownloadMealInfo {
    private List<DownloadSet> downloadSet;
    private int leftCount;
    private boolean canBuy;
    /**
     * endDate is a String and is not parsed into a date here.
     */
    private String endDate;
    private int validTotal;

    public List<DownloadSet> getDownloadSet() {
        return downloadSet;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public boolean isCanBuy() {
        return canBuy;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getValidTotal() {
        return validTotal;
    }
}
