/*
 * Holds one-shot events for observers: the chosen BLE device, its online status, disconnect
 * requests, the connection confirmation result and the firmware version text. Connectdevice and
 * DeviceActive are set through value, while the confirmation and version results go through
 * postValue.
 */
package com.brimelix.gt7connect.ViewModel

import androidx.lifecycle.ViewModel

import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice
import com.brimelix.CustomBLE.model.SingleLiveEvent

class MainActivitySingleLiveEventViewModel : ViewModel() {
    val Connectdevice = SingleLiveEvent<DiscoveredBluetoothDevice>()
    val DeviceActive = SingleLiveEvent<DeviceStatus>()
    val DeviceDisconnect = SingleLiveEvent<Unit>()

    private val _ConfirmationConnection = SingleLiveEvent<Boolean>()
    val ConfirmationConnection: SingleLiveEvent<Boolean>
        get() = _ConfirmationConnection

    private val _FwVersionName = SingleLiveEvent<String>()
    fun ConnectToThisDevice(device: DiscoveredBluetoothDevice) {
        Connectdevice.value = device
    }

    fun setDeviceActive(status: DeviceStatus){
        DeviceActive.value =status
    }

    fun isDeviceOnline(): Boolean {
        // Returns false both when the status is Offline and when no status has been set yet.
        return DeviceActive.value == DeviceStatus.Online
    }

    fun SetDisconectDevice() {
        DeviceDisconnect.call()
    }

    fun setConfirmDialogEnable(success: Boolean) {
        _ConfirmationConnection.postValue(success) //delivered on the main thread
    }

    val FwVersionName: SingleLiveEvent<String>
        get() = _FwVersionName

    fun setFwVersionName(ver: String) {
        _FwVersionName.postValue(ver)
    }
}
