package com.brimelix.CustomBLE.profile.callback

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.data.Data

/**
 * Receives the button characteristic's payload as raw Data, without any parsing.
 */
interface BlinkyButtonCallback {
    /**
     * Called when button state data has been received.
     *
     * @param device Bluetooth device.
     * @param pressed The received button state data.
     */
    fun onButtonStateChanged(device: BluetoothDevice, pressed: Data)
}
