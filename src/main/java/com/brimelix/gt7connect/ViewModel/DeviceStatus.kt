/*
 * The connection state stored by setDeviceActive and checked by isDeviceOnline.
 */
package com.brimelix.gt7connect.ViewModel

enum class DeviceStatus {
        Online,
        Offline,
}
