/*
 * The kinds of message DataDecode reports; ECH frames have no entry here.
 */
package com.brimelix.gt7connect.ViewModel

enum class DeviceEvent {
    Confirmation,
    Confirmation_ACK,
    Version,
    MODE_Update,
    Update_progress,
    LaunchStart,
    Brightness
}
