/*
 * Receives a JSON array directly as a list of GroupItem.
 */
package com.lannero.music.bean.online;

import java.util.ArrayList;

public class AlbumGroupList extends ArrayList<GroupItem> {
}
