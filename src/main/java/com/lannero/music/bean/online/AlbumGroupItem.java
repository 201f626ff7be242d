package com.lannero.music.bean.online;

/**
 * An album category; it adds nothing to GroupItem and is used as a distinct type.
 */
public class AlbumGroupItem extends GroupItem {
}
