// Stand-in for the throttle-controller box, a device that is not rebuilt here. It plays the box
// through Robolectric's Bluetooth shadows: it advertises under its name, accepts the GATT
// connection with the UART service, reads each frame the app writes to RX and answers on TX from
// its own state, in the frame format the app's DataEncode builds and DataDecode reads.
package com.brimelix.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper

import java.util.UUID

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

class SimulatedBox(
    val name: String = "THROTTLE-BOX",
    val address: String = "00:11:22:33:44:55",
    var firmwareVersion: String = "FW1.07"
) {
    /** Current mode, as the ordinal the app's MODE enum gives it. */
    var mode = 0
    /** The box's settings where its status frame carries them, e.g. [9] the sport step. */
    val status = IntArray(22)
    val aiStep get() = status[8]
    val sportStep get() = status[9]
    val ecoStep get() = status[10]
    val lockState get() = status[11]
    val rambleStep get() = status[12]
    val ramblePeriod get() = status[13]
    val rambleDuty get() = status[14]
    val rambleVol get() = status[15]
    val smokeStep get() = status[16]
    val smokePeriod get() = status[17]
    val smokeVol get() = status[18]
    val freezeStep get() = status[19]
    var launchControl = false
    var brightness = 128
    /** Every frame the app has written, oldest first. */
    val frames = ArrayList<ByteArray>()
    val isConnected get() = gatt?.let { shadowOf(it).isConnected } ?: false

    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val main = Handler(Looper.getMainLooper())
    private val tx = BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val rx = BluetoothGattCharacteristic(RX,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(rx)
        addCharacteristic(tx)
    }
    val device: BluetoothDevice

    init {
        restore(MODE_RAMBLE)
        restore(MODE_SMOKE)
        status[8] = 5; status[9] = 12; status[10] = 12; status[19] = 10
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Puts the box in range: the next scan that starts finds it. */
    fun advertise(rssi: Int = -45) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            .addScanResult(ScanResult(device, null, rssi, 0))
    }

    /** The rider picks a mode on the box itself; the box reports its status. */
    fun selectMode(m: Int) {
        mode = m
        sendStatus()
    }

    /** The rider moves the pedal: the box reports how far it is pressed. */
    fun pressPedal(percent: Int) = notify("UPD", percent)

    private fun accept(newGatt: BluetoothGatt) {
        gatt = newGatt
        val shadow: ShadowBluetoothGatt = shadowOf(newGatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(tx)
        val client = shadow.gattCallback
        app = client
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                client.onConnectionStateChange(g, status, newState)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = client.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                client.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = client.onMtuChanged(g, mtu, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                val frame = c.value.clone()
                client.onCharacteristicWrite(g, c, status)
                main.post { receive(frame) }
            }
        })
        main.post { shadow.notifyConnection(address) }
    }

    private fun receive(frame: ByteArray) {
        frames.add(frame)
        val b = frame.map { it.toInt() and 0xFF }
        when (String(frame, 1, 3, Charsets.US_ASCII)) {
            "CNF" -> { notify("CNF", 1); notify("HAC", 1) }
            "VER" -> notify("VER", *firmwareVersion.take(6).padEnd(6).map { it.code }.toIntArray())
            "MOD" -> selectMode(b[6])
            "STP" -> { setStep(b); sendStatus() }
            "LCH" -> { launchControl = b[7] != 0; notify("LCH", if (launchControl) 1 else 0) }
            "DIM" -> { if (b[6] == 0) brightness = b[7]; notify("DIM", brightness) }
        }
    }

    /** b: an STP frame as unsigned bytes, [6] mode, [7] step, then period, duty, vol, ops. */
    private fun setStep(b: List<Int>) {
        val m = b[6]
        val index = STEP_INDEX[m] ?: return
        if (b.size > 10 && b[11] == OPS_RESTORE) return restore(m)
        status[index] = b[7]
        if (b.size <= 10) return
        when (m) {
            MODE_RAMBLE -> { status[13] = b[8]; status[14] = b[9]; status[15] = b[10] }
            MODE_SMOKE -> { status[17] = b[8]; status[18] = b[10] }
        }
    }

    /** The box's factory settings of a mode with more than a step. */
    private fun restore(m: Int) {
        when (m) {
            MODE_RAMBLE -> { status[12] = 1; status[13] = 60; status[14] = 50; status[15] = 50 }
            MODE_SMOKE -> { status[16] = 1; status[17] = 125; status[18] = 50 }
        }
    }

    private fun sendStatus() {
        status[6] = mode
        notify("STP", *status.copyOfRange(6, 20))
    }

    private fun notify(command: String, vararg payload: Int) {
        val frame = byteArrayOf(0x09) + command.toByteArray(Charsets.US_ASCII) + byteArrayOf(0x00, 0x09) +
            payload.map { it.toByte() }.toByteArray() + byteArrayOf(0x0D, 0x0A)
        main.post { app?.onCharacteristicChanged(gatt!!, tx, frame) }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val RX: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        val TX: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val MODE_RAMBLE = 6
        const val MODE_SMOKE = 5
        const val OPS_RESTORE = 2
        /** Where each mode's step stands in the status frame; normal mode has none. */
        val STEP_INDEX = mapOf(0 to 8, 1 to 9, 3 to 10, 4 to 11, 6 to 12, 5 to 16, 7 to 19)
    }
}
