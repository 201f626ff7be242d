/*
 * An AbstractProduct with a productid and a price, adding no fields of its own.
 */
package com.lannero.music.bean.streammealinfo;

public class StreamMealInfo extends AbstractProduct {
}
