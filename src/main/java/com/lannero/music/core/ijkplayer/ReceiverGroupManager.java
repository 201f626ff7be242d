package com.lannero.music.core.ijkplayer;

import android.content.Context;

import com.kk.taurus.playerbase.receiver.ReceiverGroup;

/**
 * Builds the covers laid over a video view: the controller and the status cover (loading, errors,
 * lost network). Besides playerbase's own requests (pause -66001 and the rest), the covers send
 * the app's event codes below to the video view's event handler.
 */
public class ReceiverGroupManager {

    /** Back: leave full screen, or close the screen. */
    public static final int EVENT_CODE_REQUEST_BACK = -100;
    /** Switch between full screen and the small player. */
    public static final int EVENT_CODE_REQUEST_TOGGLE_SCREEN = -104;
    /** Stop playback: the network is gone. */
    public static final int EVENT_CODE_REQUEST_STOP = -111;

    /** Group value: whether the controller shows its top bar (back and title). */
    public static final String KEY_CONTROLLER_TOP_ENABLE = "controller_top_enable";
    /** Group value: whether the screen is in landscape (full screen). */
    public static final String KEY_IS_LANDSCAPE = "isLandscape";

    private static ReceiverGroupManager sInstance;

    public static synchronized ReceiverGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReceiverGroupManager();
        }
        return sInstance;
    }

    /**
     * A new group for each video view. The status cover lies on top; only its message takes
     * taps, the rest reach the controller below.
     */
    public ReceiverGroup getReceiverGroup(Context context) {
        ReceiverGroup group = new ReceiverGroup();
        group.addReceiver("controller_cover", new ControllerCover(context));
        group.addReceiver("status_cover", new StatusCover(context));
        return group;
    }
}
