// Stand-in for ijkplayer (not served by the registry): the IMediaPlayer over the system android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer extends AbstractMediaPlayer {

    public MediaPlayer getInternalMediaPlayer() {
        return mediaPlayer;
    }
}
