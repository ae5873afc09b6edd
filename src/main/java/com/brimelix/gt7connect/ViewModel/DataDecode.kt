/*
 * Parses one incoming BLE frame into a DeviceData, or returns null when the frame is rejected or
 * carries nothing to report. A frame starts with START_FRAME, holds a three-letter ASCII command
 * in bytes 1 to 3, carries its payload from byte 6 and ends with STOPFRAME_1 and STOPFRAME_2. Each
 * recognised command maps to one DeviceEvent, with its value as a string or, for STP, as a
 * dataMode.
 */
package com.brimelix.gt7connect.ViewModel

import android.util.Log

import com.brimelix.gt7connect.Utils.FunctionHelper
import com.brimelix.gt7connect.ViewModel.MODE.*

import no.nordicsemi.android.ble.data.Data

object DataDecode {
    private const val START_FRAME_OFFSET = 0
    /**
     * DataEncode imports these three markers, so changing them changes both sending and receiving.
     */
    const val STOPFRAME_1 = 0x0D.toByte()
    const val STOPFRAME_2 = 0x0A.toByte()
    const val START_FRAME = 0x09.toByte()

    private const val UPDATE_PERCENT = "UPD"
    private const val VERSION = "VER"
    private const val CONFIRMATION = "CNF"
    private const val CONFIRMATION_ACK = "HAC"
    private const val SELECT_MODE = "STP"
    private const val LAUNCH_START = "LCH"
    private const val BRIGHTNESS = "DIM"
    private const val ECHO = "ECH"

    fun Decode(data: Data): DeviceData? {
        // The size is checked before any byte is read, so frames under 8 or over 32 bytes return
        // null without touching the offsets below.
        if (data.size() < 8 || data.size() > 32) return null
        val len = data.size()
        val command = data.value!!.copyOfRange(1,4).toString(Charsets.UTF_8)
        // Both stop bytes are found from the end, so the payload length may vary, and a mismatch
        // at either end rejects the frame.
        if (data.getByte(START_FRAME_OFFSET) != START_FRAME ||
            data.getByte(len - 2) != STOPFRAME_1 ||
            data.getByte(len - 1) != STOPFRAME_2) return null
        Log.e("TEST",data.toString())
        when (command) {
            UPDATE_PERCENT -> {
                // Progress is one unsigned byte at offset 6; for example, 0x2A gives the string
                // "42".
                val progress = data.getIntValue(Data.FORMAT_UINT8, 6).toString()
                return DeviceData(null, DeviceEvent.Update_progress, progress)
            }
            VERSION -> {
                // Offsets 6 to 11 are read as text, so a VER frame needs at least 14 bytes
                // including the two stop bytes.
                val version = data.value!!.copyOfRange(6,12).toString(Charsets.UTF_8)
                return DeviceData(null, DeviceEvent.Version, version)
            }
            CONFIRMATION -> {
                return DeviceData(null, DeviceEvent.Confirmation, null)
            }
            CONFIRMATION_ACK ->{
                return DeviceData(null, DeviceEvent.Confirmation_ACK, null)
            }
            SELECT_MODE->{
                // The mode byte is compared with MODE ordinals, so reordering MODE changes
                // decoding. Each mode reads its step from its own byte (AI 8, SPORT 9, ECO 10,
                // LOCK 11, RAMBLE 12, SMOKE 16, FREEZ 19), and NORMAL carries none.
                val modeId = data.getIntValue(Data.FORMAT_UINT8, 6)
                val mode = if (modeId == MODE_AI.ordinal){
                    dataMode(MODE_AI, data.getIntValue(Data.FORMAT_UINT8, 8), null , null, null ,null)}
                else if (modeId == MODE_SPORT.ordinal){
                    dataMode(MODE_SPORT, data.getIntValue(Data.FORMAT_UINT8, 9), null , null, null ,null)}
                else if (modeId == MODE_ECO.ordinal){
                    dataMode(MODE_ECO, data.getIntValue(Data.FORMAT_UINT8, 10), null , null, null ,null)}
                else if (modeId == MODE_NORMAL.ordinal){
                    dataMode(MODE_NORMAL, null, null , null, null ,null)}
                else if (modeId == MODE_LOCK.ordinal){
                    dataMode(MODE_LOCK, data.getIntValue(Data.FORMAT_UINT8, 11), null , null, null ,null)}
                else if (modeId == MODE_SMOKE.ordinal){
                    // Byte 17 goes to FunctionHelper.map with the ranges 50..200 and 0..99; byte
                    // 18 becomes the fourth dataMode argument.
                    val period = FunctionHelper.map(data.getIntValue(Data.FORMAT_UINT8, 17)!!,50,200, 0,99)
                    Log.e("DEBUG","period $period ${data.getIntValue(Data.FORMAT_UINT8, 17)}")
                    dataMode(MODE_SMOKE, data.getIntValue(Data.FORMAT_UINT8, 16), period , data.getIntValue(Data.FORMAT_UINT8, 18), null ,null)}
                else if (modeId == MODE_RAMBLE.ordinal){
                    // A step byte of 0 forces period 0, whatever byte 13 holds; otherwise byte 13
                    // goes to FunctionHelper.map with the target range given in reverse, 99 down
                    // to 0.
                    val period = if (data.getIntValue(Data.FORMAT_UINT8, 12) == 0) 0
                    else FunctionHelper.map(data.getIntValue(Data.FORMAT_UINT8, 13)!!,20,100, 99,0)
                    println(dataMode(MODE_RAMBLE, data.getIntValue(Data.FORMAT_UINT8, 12) , period , data.getIntValue(Data.FORMAT_UINT8, 15) ,data.getIntValue(Data.FORMAT_UINT8, 14) ,null))
                     dataMode(MODE_RAMBLE, data.getIntValue(Data.FORMAT_UINT8, 12) , period , data.getIntValue(Data.FORMAT_UINT8, 15) ,data.getIntValue(Data.FORMAT_UINT8, 14) ,null)
                }
                else if (modeId == MODE_FREEZ.ordinal){
                    dataMode(MODE_FREEZ, data.getIntValue(Data.FORMAT_UINT8, 19), null , null, null ,null)
                }
                else{
                    // An unknown mode id still yields a MODE_Update event, but its mode is null.
                    null
                }
                return DeviceData(mode, DeviceEvent.MODE_Update, null)
            }
            LAUNCH_START->{
                val launch =data.getIntValue(Data.FORMAT_UINT8, 6)
                // Any nonzero byte counts as on: 0 gives "false", while 1 or 255 give "true".
                val state = if (launch ==0) "false" else "true"
                return DeviceData(null, DeviceEvent.LaunchStart, state)
            }
            BRIGHTNESS->{
                val brightness = data.getIntValue(Data.FORMAT_UINT8, 6).toString()
                return DeviceData(null, DeviceEvent.Brightness, brightness)
            }
            // ECH is recognised but only logged, so it falls through to the final return null,
            // like an unknown command.
            ECHO->{
                Log.e("TEST", "ECHO")
            }
            else -> return null
        }
        return null
    }
}
