// Stand-in for the playerbase video player library (not served by the registry): carries out the requests receivers send
// to a video view; every receiver event reaches onAssistHandle, which also sees the app's own codes.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public class OnVideoViewEventHandler {

    public void onAssistHandle(BaseVideoView assist, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case InterEvent.CODE_REQUEST_PAUSE:
                requestPause(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_RESUME:
                requestResume(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_SEEK:
                requestSeek(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_STOP:
                requestStop(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_RESET:
                requestReset(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_RETRY:
                requestRetry(assist, bundle);
                break;
            case InterEvent.CODE_REQUEST_REPLAY:
                requestReplay(assist, bundle);
                break;
            default:
                break;
        }
    }

    public void requestPause(BaseVideoView assist, Bundle bundle) {
        if (assist.isInPlaybackState()) {
            assist.pause();
        } else {
            assist.stop();
        }
    }

    public void requestResume(BaseVideoView assist, Bundle bundle) {
        if (assist.isInPlaybackState()) {
            assist.resume();
        } else {
            requestRetry(assist, bundle);
        }
    }

    public void requestSeek(BaseVideoView assist, Bundle bundle) {
        assist.seekTo(bundle != null ? bundle.getInt(EventKey.INT_DATA) : 0);
    }

    public void requestStop(BaseVideoView assist, Bundle bundle) {
        assist.stop();
    }

    public void requestReset(BaseVideoView assist, Bundle bundle) {
        assist.stop();
    }

    /**
     * Plays the current data source again from the position in the bundle (0 without one).
     */
    public void requestRetry(BaseVideoView assist, Bundle bundle) {
        assist.rePlay(bundle != null ? bundle.getInt(EventKey.INT_DATA) : 0);
    }

    public void requestReplay(BaseVideoView assist, Bundle bundle) {
        assist.rePlay(0);
    }
}
