package com.lannero.music.helper;

import android.media.AudioManager;
import android.media.RemoteControlClient;

import com.lannero.music.core.RemoteControlClientCompat;

/**
 * Registers the player's remote control client (lock screen / Bluetooth transport controls).
 */
public class RemoteControlHelper {

    @SuppressWarnings("deprecation")
    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient((RemoteControlClient) client.getActualRemoteControlClientObject());
    }
}
