/*
 * Holds the wallet balances count, coin and coin_gift as floats; absent fields read 0.
 */
package com.lannero.music.bean.coin;

public class WalletInfo {
    private float count;
    private float coin;
    private float coin_gift;

    public float getCount() {
        return count;
    }

    public float getCoin() {
        return coin;
    }

    public float getCoin_gift() {
        return coin_gift;
    }
}
