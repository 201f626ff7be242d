/*
 * An ArrayList of Artist with no added members or behaviour of its own.
 */
package com.lannero.music.bean.online;

import java.util.ArrayList;

public class Artists extends ArrayList<Artist> {
}
