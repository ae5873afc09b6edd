/*
 * One decoded message: an event type plus either a dataMode or a string value.
 */
package com.brimelix.gt7connect.ViewModel

data class DeviceData(
    val mode: dataMode?,
    var event: DeviceEvent?,
    var string: String?)
