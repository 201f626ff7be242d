package com.lannero.music.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices and amounts as text.
 */
public class NumberFormatUtil {

    /**
     * The number rounded half-up to two decimals, always with two decimals ("12.50").
     */
    public static String doubleToPoint2Number(double number) {
        return new BigDecimal(String.valueOf(number)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
