/*
 * Holds coin presents read by Gson from coinPresentList, each with an extra text, an expiry date
 * kept as text, a numeric trade time and a coin amount.
 */
package com.lannero.music.bean.coin;

import java.util.List;

public class PresentList {
    private List<CoinPresent> coinPresentList;

    public List<CoinPresent> getCoinPresentList() {
        return coinPresentList;
    }

    public static class CoinPresent {
        private String extra;
        private String expiredDate;
        private long tradeTime;
        private float coin;

        public String getExtra() {
            return extra;
        }

        public String getExpiredDate() {
            return expiredDate;
        }

        public long getTradeTime() {
            return tradeTime;
        }

        public float getCoin() {
            return coin;
        }
    }
}
