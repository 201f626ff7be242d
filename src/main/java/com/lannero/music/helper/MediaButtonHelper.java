package com.lannero.music.helper;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the headset / media buttons to a receiver.
 */
public class MediaButtonHelper {

    @SuppressWarnings("deprecation")
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
