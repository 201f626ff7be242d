package com.lannero.music.dlna.dms;

/**
 * The phone as a media server. DlnaDeviceListPopupWindow only holds a field of this type; nothing
 * creates one, so it has no members.
 */
public class MediaServer {
}
