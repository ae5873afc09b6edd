/*
 * Builds the outgoing frames for the device from the same start and stop bytes that DataDecode
 * checks. Each frame is START_FRAME, a three-letter ASCII command, the bytes 0x00 and 0x09 (0x00
 * and 0x01 in test), a payload, and then the two stop bytes.
 */
package com.brimelix.gt7connect.ViewModel

import com.brimelix.gt7connect.ViewModel.DataDecode.START_FRAME
import com.brimelix.gt7connect.ViewModel.DataDecode.STOPFRAME_1
import com.brimelix.gt7connect.ViewModel.DataDecode.STOPFRAME_2

import no.nordicsemi.android.ble.data.Data

object DataEncode {
    fun test(): Data{
        return Data(byteArrayOf(START_FRAME, 'E'.code.toByte(), 'C'.code.toByte(), 'H'.code.toByte(), 0x00, 0x01, 0x3f, STOPFRAME_1, STOPFRAME_2))
    }

    fun requestConfirmation(): Data{
        return Data(byteArrayOf(START_FRAME, 'C'.code.toByte(), 'N'.code.toByte(), 'F'.code.toByte(), 0x00, 0x09, 0x01, STOPFRAME_1, STOPFRAME_2))
    }
    fun getVersion(): Data{
        return Data(byteArrayOf(START_FRAME, 'V'.code.toByte(), 'E'.code.toByte(), 'R'.code.toByte(), 0x00, 0x09, 0x3f, STOPFRAME_1, STOPFRAME_2))
    }
    fun setMode(mode: Int): Data{
        // mode.toByte keeps only the low 8 bits, so a mode of 300 is sent as 44.
        return Data(byteArrayOf(START_FRAME, 'M'.code.toByte(), 'O'.code.toByte(), 'D'.code.toByte(), 0x00, 0x09, mode.toByte(), STOPFRAME_1, STOPFRAME_2))
    }
    fun setLaunchStart(value: Boolean): Data{
        // The payload is the ordinal of MODE_FREEZ (7), followed by 1 or 0 for the flag.
        return Data(byteArrayOf(START_FRAME, 'L'.code.toByte(), 'C'.code.toByte(), 'H'.code.toByte(), 0x00, 0x09, MODE.MODE_FREEZ.ordinal.toByte(), (if(value) 0x01 else 0x00).toByte(), STOPFRAME_1, STOPFRAME_2))
    }
    fun setBrightness(ops: Boolean,value: Int): Data{
        // When ops is true, the payload is the single byte 0x01 and value is ignored; otherwise
        // the payload is 0x00 followed by value.
        if (ops) return Data(byteArrayOf(START_FRAME, 'D'.code.toByte(), 'I'.code.toByte(), 'M'.code.toByte(), 0x00, 0x09, 0x01, STOPFRAME_1, STOPFRAME_2))
        return Data(byteArrayOf(START_FRAME, 'D'.code.toByte(), 'I'.code.toByte(), 'M'.code.toByte(), 0x00, 0x09, 0x00, value.toByte(), STOPFRAME_1, STOPFRAME_2))
    }

    /**
     * SMOKE and RAMBLE send the mode ordinal, step, period, duty, vol and ops ordinal unless ops
     * is sendStepOnly; every other case sends only the ordinal and step. Each field sent must be
     * non-null, because each one is read with !!. Each number is cut to one byte.
     */
    fun setStep(mode: dataMode): Data{
        when (mode.modeID) {
            MODE.MODE_SMOKE -> {
                if (mode.ops ==Opeations.sendStepOnly){

                    return Data(byteArrayOf(START_FRAME, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(), STOPFRAME_1, STOPFRAME_2))
                }
                return Data(byteArrayOf(START_FRAME, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(),mode.period!!.toByte(),mode.duty!!.toByte(),mode.vol!!.toByte(),mode.ops!!.ordinal.toByte(), STOPFRAME_1, STOPFRAME_2))
            }
            MODE.MODE_RAMBLE ->{
                if (mode.ops ==Opeations.sendStepOnly){
                    return Data(byteArrayOf(START_FRAME, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(), STOPFRAME_1, STOPFRAME_2))
                }
                return Data(byteArrayOf(START_FRAME, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(),mode.period!!.toByte(),mode.duty!!.toByte(),mode.vol!!.toByte(),mode.ops!!.ordinal.toByte(), STOPFRAME_1, STOPFRAME_2))
            }
            else -> {
                return Data(byteArrayOf(START_FRAME, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(), STOPFRAME_1, STOPFRAME_2))
            }
        }
    }
}
