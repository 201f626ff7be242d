// Stand-in for the playerbase video player library (not served by the registry): what receivers may read of the player.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {

    int getState();

    int getCurrentPosition();

    int getDuration();

    int getBufferPercentage();

    boolean isBuffering();
}
