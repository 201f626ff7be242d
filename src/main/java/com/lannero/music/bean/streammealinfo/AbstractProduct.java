package com.lannero.music.bean.streammealinfo;

/**
 * A product that can be bought (a monthly streaming or download set).
 */
public abstract class AbstractProduct {
    protected long productid;
    protected float price;

    public long getProductid() {
        return productid;
    }

    public float getPrice() {
        return price;
    }
}
