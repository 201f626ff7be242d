package com.lannero.music.bean.coin;

/**
 * A coin product chosen on the recharge screen, handed to the payment window.
 */
public class Product {
    private long productId;
    private float price;

    public Product(long productId, float price) {
        this.productId = productId;
        this.price = price;
    }

    public long getProductId() {
        return productId;
    }

    public float getPrice() {
        return price;
    }
}
