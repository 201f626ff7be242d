/*
 * Holds the coin products read by Gson: a list under productList, each entry with an id, shop and
 * market price and an extra text. The list is null when the reply lacks that field.
 */
package com.lannero.music.bean.coin;

import java.util.List;

public class CoinProductList {
    private List<CoinProduct> productList;

    public List<CoinProduct> getProductList() {
        return productList;
    }

    public static class CoinProduct {
        private long productId;
        private float shopPrice;
        private float marketPrice;
        private String extra;

        public long getProductId() {
            return productId;
        }

        public float getShopPrice() {
            return shopPrice;
        }

        public float getMarketPrice() {
            return marketPrice;
        }

        public String getExtra() {
            return extra;
        }
    }
}
