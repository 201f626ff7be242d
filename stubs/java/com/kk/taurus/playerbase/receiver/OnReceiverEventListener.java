// Stand-in for the playerbase video player library (not served by the registry): hears the events a receiver sends
// (requests to the player, or the app's own codes).
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
