package com.brimelix.CustomBLE.model

import android.bluetooth.le.ScanResult

import androidx.lifecycle.LiveData

import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice

/** The devices seen by the scan, one entry per address; each change sends a new list. */
class DevicesLiveData : LiveData<List<DiscoveredBluetoothDevice>>() {
    private val devices = ArrayList<DiscoveredBluetoothDevice>()

    /** Adds the result's device, or updates its entry when it was seen before. */
    fun deviceDiscovered(result: ScanResult) {
        val device = DiscoveredBluetoothDevice(result)
        val index = devices.indexOf(device)
        if (index >= 0) devices[index] = device else devices.add(device)
        postValue(ArrayList(devices))
    }

    fun clear() {
        devices.clear()
        postValue(ArrayList(devices))
    }
}
