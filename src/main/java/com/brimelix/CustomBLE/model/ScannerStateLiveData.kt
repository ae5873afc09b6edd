/*
 * Holds two flags, isScanning and hasRecords, and republishes the same object after every change,
 * so observers read both flags from it.
 */
package com.brimelix.CustomBLE.model

import androidx.lifecycle.LiveData

/** The scanner's state; its value is itself, sent again on every change. */
class ScannerStateLiveData : LiveData<ScannerStateLiveData>() {
    var isScanning = false
        private set
    var hasRecords = false
        private set

    init {
        // Set directly so observers have a state at once. postValue may merge quick changes into
        // one delivery, but observers still read the latest flags.
        value = this
    }

    fun scanningStarted() {
        isScanning = true
        postValue(this)
    }

    fun scanningStopped() {
        isScanning = false
        postValue(this)
    }

    fun recordFound() {
        hasRecords = true
        postValue(this)
    }

    fun clearRecords() {
        hasRecords = false
        postValue(this)
    }
}
