package com.brimelix.gt7connect.ViewModel

import no.nordicsemi.android.ble.data.Data

object DataEncode {
    fun test(): Data{
        return Data(byteArrayOf(0x09, 'E'.code.toByte(), 'C'.code.toByte(), 'H'.code.toByte(), 0x00, 0x01, 0x3f, 0x0D, 0x0A))
    }

    fun requestConfirmation(): Data{
        return Data(byteArrayOf(0x09, 'C'.code.toByte(), 'N'.code.toByte(), 'F'.code.toByte(), 0x00, 0x09, 0x01, 0x0D, 0x0A))
    }
    fun getVersion(): Data{
        return Data(byteArrayOf(0x09, 'V'.code.toByte(), 'E'.code.toByte(), 'R'.code.toByte(), 0x00, 0x09, 0x3f, 0x0D, 0x0A))
    }
    fun setMode(mode: Int): Data{
        return Data(byteArrayOf(0x09, 'M'.code.toByte(), 'O'.code.toByte(), 'D'.code.toByte(), 0x00, 0x09, mode.toByte(), 0x0D, 0x0A))
    }
    fun setLaunchStart(value: Boolean): Data{
        return Data(byteArrayOf(0x09, 'L'.code.toByte(), 'C'.code.toByte(), 'H'.code.toByte(), 0x00, 0x09, MODE.MODE_FREEZ.ordinal.toByte(), (if(value) 0x01 else 0x00).toByte(), 0x0D, 0x0A))
    }
    fun setBrightness(ops: Boolean,value: Int): Data{
        if (ops) return Data(byteArrayOf(0x09, 'D'.code.toByte(), 'I'.code.toByte(), 'M'.code.toByte(), 0x00, 0x09, 0x01, 0x0D, 0x0A))
        return Data(byteArrayOf(0x09, 'D'.code.toByte(), 'I'.code.toByte(), 'M'.code.toByte(), 0x00, 0x09, 0x00, value.toByte(), 0x0D, 0x0A))
    }

    fun setStep(mode: dataMode): Data{
        when (mode.modeID) {
            MODE.MODE_SMOKE -> {
                if (mode.ops ==Opeations.sendStepOnly){

                    return Data(byteArrayOf(0x09, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(), 0x0D, 0x0A))
                }
                return Data(byteArrayOf(0x09, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(),mode.period!!.toByte(),mode.duty!!.toByte(),mode.vol!!.toByte(),mode.ops!!.ordinal.toByte(), 0x0D, 0x0A))
            }
            MODE.MODE_RAMBLE ->{
                if (mode.ops ==Opeations.sendStepOnly){
                    return Data(byteArrayOf(0x09, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(), 0x0D, 0x0A))
                }
                return Data(byteArrayOf(0x09, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(),mode.period!!.toByte(),mode.duty!!.toByte(),mode.vol!!.toByte(),mode.ops!!.ordinal.toByte(), 0x0D, 0x0A))
            }
            else -> {
                return Data(byteArrayOf(0x09, 'S'.code.toByte(), 'T'.code.toByte(), 'P'.code.toByte(), 0x00, 0x09, mode.modeID!!.ordinal.toByte(), mode.step!!.toByte(),0x0D, 0x0A))
            }
        }
    }
}
