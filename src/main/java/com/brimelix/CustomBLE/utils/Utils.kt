package com.brimelix.CustomBLE.utils

import android.content.Context

object Utils {
    private const val PREFS_NAME = "ble"
    private const val LOCATION_PERMISSION_REQUESTED = "location_permission_requested"

    /** Records that the app has asked for the location (and Bluetooth) permissions. */
    fun markLocationPermissionRequested(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(LOCATION_PERMISSION_REQUESTED, true).apply()
    }
}
