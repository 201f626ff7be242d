/*
 * Subclass of GroupItem that declares no members of its own, so it behaves exactly as GroupItem.
 */
package com.lannero.music.bean.online;

public class ArtistGroupItem extends GroupItem {

}
