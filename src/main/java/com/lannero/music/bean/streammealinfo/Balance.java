/*
 * Holds one float balance and prints it as Balance{balance=...}; for example, 12.5 prints as
 * Balance{balance=12.5}.
 */
package com.lannero.music.bean.streammealinfo;

/**
 * The account balance.
 */
public class Balance {
    private float balance;

    public float getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "Balance{balance=" + balance + '}';
    }
}
