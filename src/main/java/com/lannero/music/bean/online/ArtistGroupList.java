/*
 * Receives a JSON array directly as a list of ArtistGroupItem.
 */
package com.lannero.music.bean.online;

import java.util.ArrayList;

public class ArtistGroupList extends ArrayList<ArtistGroupItem> {
}
