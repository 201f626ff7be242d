/*
 * An AbstractProduct with a productid and a price, adding nothing of its own.
 */
package com.lannero.music.bean.streammealinfo;

public class DownloadSet extends AbstractProduct {
}
