package com.brimelix.CustomBLE.profile

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brimelix.CustomBLE.profile.callback.BlinkyButtonDataCallback

import java.util.UUID

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data

/**
 * Talks to the controller box over its UART-like service: frames are written to RX, and every
 * frame the box notifies on TX is handed on as raw Data.
 */
class BlinkyManager(context: Context) : BleManager(context) {
    private val _buttonState = MutableLiveData<Data>()
    val buttonState: LiveData<Data>
        get() = _buttonState

    private var rxCharacteristic: BluetoothGattCharacteristic? = null
    private var txCharacteristic: BluetoothGattCharacteristic? = null

    private val frameCallback = object : BlinkyButtonDataCallback() {
        override fun onButtonStateChanged(device: BluetoothDevice, pressed: Data) {
            // Runs on the main thread; setValue hands on every frame, where postValue would merge them.
            _buttonState.value = pressed
        }
    }

    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        val service = gatt.getService(UART_SERVICE_UUID) ?: return false
        rxCharacteristic = service.getCharacteristic(UART_RX_UUID)
        txCharacteristic = service.getCharacteristic(UART_TX_UUID)
        return rxCharacteristic != null && txCharacteristic != null
    }

    override fun initialize() {
        setNotificationCallback(txCharacteristic).with(frameCallback)
        enableNotifications(txCharacteristic).enqueue()
    }

    override fun onServicesInvalidated() {
        rxCharacteristic = null
        txCharacteristic = null
    }

    fun send(data: Data) {
        writeCharacteristic(rxCharacteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).enqueue()
    }

    companion object {
        val UART_SERVICE_UUID: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val UART_RX_UUID: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        val UART_TX_UUID: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    }
}
