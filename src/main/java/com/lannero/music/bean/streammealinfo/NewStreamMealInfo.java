/*
 * Monthly plan state: a list of StreamMealInfo products, current and end dates as strings, a valid
 * flag, two counts and inService.
 */
package com.lannero.music.bean.streammealinfo;

import java.util.List;

public class NewStreamMealInfo {
    private List<StreamMealInfo> newMonthlySet;
    /**
     * curdate and endDate stay strings, and nothing here compares them.
     */
    private String curdate;
    private String endDate;
    private boolean valid;
    private int leftCount;
    private int validTotal;
    /**
     * inService is a String, not a boolean like valid.
     */
    private String inService;

    public List<StreamMealInfo> getNewMonthlySet() {
        return newMonthlySet;
    }

    public String getCurdate() {
        return curdate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isValid() {
        return valid;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public int getValidTotal() {
        return validTotal;
    }

    public String getInService() {
        return inService;
    }
}
