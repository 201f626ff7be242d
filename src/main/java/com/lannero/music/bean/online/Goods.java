/*
 * Read-only goods entry: a name, small image, float shop price and a URL string named wdUrl.
 */
package com.lannero.music.bean.online;

public class Goods {
    private String name;
    private String smallImage;
    /**
     * A float price, so decimal amounts may not be held exactly.
     */
    private float shopPrice;
    private String wdUrl;

    public String getName() {
        return name;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public float getShopPrice() {
        return shopPrice;
    }

    public String getWdUrl() {
        return wdUrl;
    }
}
