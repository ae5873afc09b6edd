package com.brimelix.CustomBLE.profile.callback

import android.bluetooth.BluetoothDevice

/**
 * Reports LED state that has already been decoded to a Boolean.
 */
interface BlinkyLedCallback {
    /**
     * Called when the LED state has been received.
     *
     * @param device Bluetooth device.
     * @param on True, if the LED is on. False otherwise.
     */
    fun onLedStateChanged(device: BluetoothDevice, on: Boolean)
}
