/*
 * Runs one low-latency LE scan whose results feed two LiveData: devices keeps one entry per
 * address, and scannerState says whether a scan runs and whether anything was found. refresh stops
 * the scan, empties both, then scans again. onCleared stops the scan so the callback does not
 * outlive the model.
 */
package com.brimelix.CustomBLE.model

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings

import androidx.lifecycle.AndroidViewModel

/** Scans for Bluetooth LE devices with the framework's scanner. */
@SuppressLint("MissingPermission")
class ScannerViewModel(application: Application) : AndroidViewModel(application) {
    val devices = DevicesLiveData()
    val scannerState = ScannerStateLiveData()

    /**
     * The scannerState property already compiles to getScannerState(), so this function needs
     * another JVM name. Java callers see it as scannerStateLiveData().
     */
    @JvmName("scannerStateLiveData")
    fun getScannerState() = scannerState

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            devices.deviceDiscovered(result)
            scannerState.recordFound()
        }

        // Batched results take the same path as single ones, one at a time.
        override fun onBatchScanResults(results: List<ScanResult>) {
            results.forEach { onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }

        override fun onScanFailed(errorCode: Int) {
            // A failed start still marks the scan as stopped, so the isScanning guard does not
            // block the next startScan.
            scannerState.scanningStopped()
        }
    }

    /** Starts a scan unless one runs already. */
    fun startScan() {
        if (scannerState.isScanning) return
        // With no adapter, or no LE scanner (as when Bluetooth is off), it returns quietly and
        // isScanning stays false.
        val scanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner ?: return
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // A null filter list matches every advertising device.
        scanner.startScan(null, settings, scanCallback)
        scannerState.scanningStarted()
    }

    fun stopScan() {
        if (!scannerState.isScanning) return
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
        scannerState.scanningStopped()
    }

    /** Starts the listing again from an empty list. */
    fun refresh() {
        // The scan is stopped before the lists are emptied, so no late result refills them from
        // the old scan.
        stopScan()
        devices.clear()
        scannerState.clearRecords()
        startScan()
    }

    override fun onCleared() {
        stopScan()
    }
}
