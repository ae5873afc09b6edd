/*
 * Passes every data packet received for the profile, unchanged, to onButtonStateChanged, so the
 * implementing class decides how to read the button state bytes.
 */
package com.brimelix.CustomBLE.profile.callback

import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data

abstract class BlinkyButtonDataCallback : ProfileDataCallback, BlinkyButtonCallback {

    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        onButtonStateChanged(device, data)
    }

    companion object {
        private const val STATE_RELEASED = 0x00
        private const val STATE_PRESSED = 0x01
    }
}
