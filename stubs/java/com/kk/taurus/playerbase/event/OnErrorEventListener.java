// Stand-in for the playerbase video player library (not served by the registry): the player errors and their listener.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {

    int ERROR_EVENT_COMMON = -88011;
    int ERROR_EVENT_UNKNOWN = -88012;
    int ERROR_EVENT_SERVER_DIED = -88013;
    int ERROR_EVENT_IO = -88016;

    void onErrorEvent(int eventCode, Bundle bundle);
}
