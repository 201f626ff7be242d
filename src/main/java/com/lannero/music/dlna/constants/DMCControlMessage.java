package com.lannero.music.dlna.constants;

/**
 * Message codes that the control callbacks post to DMCControl's handler, and the flag that keeps
 * the position polling thread going.
 */
public class DMCControlMessage {

    public static final int CONNECTIONSUCESSED = 1;
    public static final int SETURL = 2;
    public static final int PLAY = 3;
    public static final int SETVOLUME = 7;
    public static final int GETMUTE = 10;
    public static final int GETTRANSPORTINFO = 14;
    public static final int PLAYAUDIOFAILED = 15;
    public static final int PLAYIMAGEFAILED = 16;
    public static final int PLAYVIDEOFAILED = 17;
    public static final int STOP = 20;
    public static final int PLAYMEDIAFAILED = 22;
    public static final int SETMUTESUC = 23;
    public static final int GAIN_POSITION = 24;
    public static final int DISCONNECTED = 25;

    public static boolean runing = false;
}
