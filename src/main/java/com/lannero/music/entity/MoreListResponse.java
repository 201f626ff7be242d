/*
 * Reply wrapping a page of CurrencyInfo entries; ChannelFragment treats a null list as empty.
 */
package com.lannero.music.entity;

import java.util.List;

public class MoreListResponse {
    private List<CurrencyInfo> infos;

    public List<CurrencyInfo> getInfos() {
        return infos;
    }
}
