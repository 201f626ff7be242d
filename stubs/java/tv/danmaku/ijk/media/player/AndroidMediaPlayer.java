// Stand-in for ijkplayer (not served by the registry): the IMediaPlayer over the system android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
}
