/*
 * Wraps a BlinkyManager for the UI. connect stores the chosen device and starts the link,
 * reconnect reuses the stored device, and sendData writes frames through the manager. The
 * manager's connection callbacks arrive here as ConnectionObserver methods, and each one publishes
 * a new ConnectionState. init registers the observer before any method can call connect, and
 * onCleared closes the manager when the model ends.
 */
package com.brimelix.CustomBLE.model

import android.app.Application
import android.bluetooth.BluetoothDevice

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice
import com.brimelix.CustomBLE.profile.BlinkyManager

import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.livedata.state.ConnectionState
import no.nordicsemi.android.ble.livedata.state.ConnectionState.State
import no.nordicsemi.android.ble.observer.ConnectionObserver

/** Owns the connection to the controller box for as long as the activity lives. */
class BlinkyViewModel(application: Application) : AndroidViewModel(application), ConnectionObserver {
    private val blinkyManager = BlinkyManager(application)
    private val _connectionState = MutableLiveData<ConnectionState>()
    val connectionState: LiveData<ConnectionState>
        get() = _connectionState

    /** Every frame the device notifies. */
    val buttonState: LiveData<Data>
        get() = blinkyManager.buttonState

    /** The device connected to, or to connect to. */
    var device: BluetoothDevice? = null
        private set

    init {
        // Must run before the first connect, or the early connection states would go unreported.
        blinkyManager.setConnectionObserver(this)
    }

    fun connect(target: DiscoveredBluetoothDevice) {
        setPeripheral(target.device)
        reconnect()
    }

    fun setPeripheral(device: BluetoothDevice) {
        this.device = device
    }

    fun reconnect() {
        // Does nothing while no device is stored, for example after disconnect. Otherwise it
        // retries up to 3 times, 100 ms apart, and connects directly rather than with
        // auto-connect.
        device?.let { blinkyManager.connect(it).retry(3, 100).useAutoConnect(false).enqueue() }
    }

    fun disconnect() {
        // The device is cleared first, so a later reconnect() does nothing until connect or
        // setPeripheral stores a device again.
        device = null
        blinkyManager.disconnect().enqueue()
    }

    fun sendData(data: Data) {
        blinkyManager.send(data)
    }

    override fun onCleared() {
        blinkyManager.close()
    }

    private fun setState(state: State) {
        // setValue must run on the main thread, so every observer callback below must arrive
        // there. Each state is wrapped in a fresh ConnectionState.
        _connectionState.value = ConnectionState(state)
    }

    override fun onDeviceConnecting(device: BluetoothDevice) = setState(State.CONNECTING)

    /**
     * A connected link is reported only as INITIALIZING; READY follows in onDeviceReady.
     */
    override fun onDeviceConnected(device: BluetoothDevice) = setState(State.INITIALIZING)

    /**
     * A failed connect and a disconnect both end in DISCONNECTED, and the reason code is dropped.
     */
    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) = setState(State.DISCONNECTED)

    override fun onDeviceReady(device: BluetoothDevice) = setState(State.READY)

    override fun onDeviceDisconnecting(device: BluetoothDevice) = setState(State.DISCONNECTING)

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) = setState(State.DISCONNECTED)
}
