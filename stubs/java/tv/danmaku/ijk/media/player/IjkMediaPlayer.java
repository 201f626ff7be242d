// Stand-in for ijkplayer (not served by the registry): the ijk player. The native FFmpeg-based decoder is not
// rebuilt, so it hands on to android.media.MediaPlayer too; the ijk options are kept but have nothing to tune.
package tv.danmaku.ijk.media.player;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Object> options = new LinkedHashMap<>();

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /**
     * Like the ijk player, a stop in a state with nothing to stop is ignored rather than thrown.
     */
    @Override
    public void stop() {
        try {
            super.stop();
        } catch (IllegalStateException e) {
            android.util.Log.w("IjkMediaPlayer", "stop ignored: " + e);
        }
    }

    /**
     * Like stop, a pause with nothing to pause is ignored.
     */
    @Override
    public void pause() {
        try {
            super.pause();
        } catch (IllegalStateException e) {
            android.util.Log.w("IjkMediaPlayer", "pause ignored: " + e);
        }
    }
}
