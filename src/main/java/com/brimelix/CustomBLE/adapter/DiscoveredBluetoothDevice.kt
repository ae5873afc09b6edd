package com.brimelix.CustomBLE.adapter

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult

/** One device seen by the scanner; two are the same device when their addresses match. */
class DiscoveredBluetoothDevice(result: ScanResult) {
    val device: BluetoothDevice = result.device
    val name: String? = result.scanRecord?.deviceName ?: result.device.name
    val rssi: Int = result.rssi

    override fun equals(other: Any?) =
        other is DiscoveredBluetoothDevice && other.device.address == device.address

    override fun hashCode() = device.address.hashCode()
}
