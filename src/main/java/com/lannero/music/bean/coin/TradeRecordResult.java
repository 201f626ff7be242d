/*
 * Holds trade records read by Gson from the key list, each with a name, numeric last-update time,
 * deal price and trade type text.
 */
package com.lannero.music.bean.coin;

import java.util.List;

public class TradeRecordResult {
    private List<TradeRecord> list;

    public List<TradeRecord> getList() {
        return list;
    }

    public static class TradeRecord {
        private String name;
        private long lastupdate;
        private float dealPrice;
        private String tradeType;

        public String getName() {
            return name;
        }

        public long getLastupdate() {
            return lastupdate;
        }

        public float getDealPrice() {
            return dealPrice;
        }

        public String getTradeType() {
            return tradeType;
        }
    }
}
