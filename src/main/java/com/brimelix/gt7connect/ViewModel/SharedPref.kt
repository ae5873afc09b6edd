/*
 * Wraps one private preferences file. The paired device is stored as its address string and turned
 * back into a BluetoothDevice when read. Boolean switches are read and written under keys chosen
 * by the caller.
 */
package com.brimelix.gt7connect.ViewModel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings: the paired device (kept by its address) and the screens' switches.
 */
object SharedPref {
    private const val PREFS_NAME = "gt7connect"
    private const val DEVICE_ADDRESS = "device_address"
    /**
     * init must run before any other member; until then, any access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    val retriveDevice: BluetoothDevice?
        get() = prefs.getString(DEVICE_ADDRESS, null)?.let {
            // Null when no address is stored or the device has no Bluetooth adapter.
            // getRemoteDevice builds the object from the address alone and does not check that the
            // device is in range.
            BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(it)
        }

    fun setRetriveDevice(device: BluetoothDevice) {
        // apply() writes to disk in the background, but a read right afterwards already sees the
        // new value in memory.
        prefs.edit().putString(DEVICE_ADDRESS, device.address).apply()
    }

    fun clearRetriveDevice() {
        prefs.edit().remove(DEVICE_ADDRESS).apply()
    }

    fun read(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun write(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
