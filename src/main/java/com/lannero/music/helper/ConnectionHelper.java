/*
 * Reports whether an output device is attached: a Bluetooth headset or A2DP device, a wired
 * headset, or any USB device. One lazily created instance holds the USB, Bluetooth and audio
 * handles, obtained once in the constructor, and isConnected combines the separate checks.
 */
package com.lannero.music.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.lannero.music.app.AppContext;

public class ConnectionHelper {
    private UsbManager mUsbManager;
    private BluetoothAdapter mBluetoothAdapter;
    private AudioManager mAudioManager;

    private static ConnectionHelper INSTANCE;

    /**
     * The system services come from AppContext.getMyContext(), so that context must be ready
     * before the first getInstance call.
     */
    private ConnectionHelper() {
        mUsbManager = (UsbManager) AppContext.getMyContext().getSystemService(Context.USB_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mAudioManager = (AudioManager) AppContext.getMyContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static ConnectionHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConnectionHelper();
        }
        return INSTANCE;
    }

    public boolean isConnected() {
        // Any device where AppContext.isLocalDevice() returns false counts as connected, with no
        // hardware checks.
        if (!AppContext.isLocalDevice()) {
            return true;
        }
        if (isBluetoothConnected()) {
            return true;
        }
        if (isWiredHeadsetConnected()) {
            return true;
        }
        if(isOtgConnected()){
            return true;
        }
        return false;
    }

    public boolean isOtgConnected() {
        // Returns true for any attached USB device in host mode, not only audio devices.
        return mUsbManager.getDeviceList().size()>0;
    }

    public boolean isBluetoothConnected() {
        // getDefaultAdapter returns null on hardware without Bluetooth.
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                || mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isWiredHeadsetConnected() {
        return mAudioManager.isWiredHeadsetOn();
    }
}
