/*
 * Holds one-shot events for observers: mode step updates, launch start, brightness and an antislip
 * flag. Launch start and brightness each have two separate events, one fed by setLaunchStart or
 * setBrightness and the other by LaunchStartStatus or setBrightnessStatus. updateStep assigns its
 * value directly, while every other setter uses postValue.
 */
package com.brimelix.gt7connect.ViewModel

import androidx.lifecycle.ViewModel

import com.brimelix.CustomBLE.model.SingleLiveEvent

class ModeModel : ViewModel() {
    val updateStepEvent = SingleLiveEvent<dataMode>()
    fun updateStep(value: dataMode) {
        // Unlike setStepChange, this assigns the value directly instead of posting it.
        updateStepEvent.value = value
    }


    private val _StepChange = SingleLiveEvent<dataMode>()
    val StepChange: SingleLiveEvent<dataMode>
        get() = _StepChange

    fun setStepChange(value: dataMode) {
        _StepChange.postValue(value)
    }

    //--------------------------------------------------------------
    //Launchstart
    val LaunchStart = SingleLiveEvent<Boolean>()
    /**
     * LaunchStartStatus feeds this event, not LaunchStart, so observers of one never see the
     * other's values.
     */
    val LaunchStartUpdate = SingleLiveEvent<Boolean>()
    fun setLaunchStart(value: Boolean) {
        LaunchStart.postValue(value)
    }
    fun LaunchStartStatus(value: Boolean) {
        LaunchStartUpdate.postValue(value)
    }
    //--------------------------------------------------------------
    //Brightness
    val Brightness = SingleLiveEvent<Int>()
    /**
     * setBrightnessStatus feeds this event, separately from the Brightness event that
     * setBrightness posts to.
     */
    val BrightnessUpdate = SingleLiveEvent<Int>()
    fun setBrightness(value: Int) {

        Brightness.postValue(value)
    }
    fun setBrightnessStatus(value: Int) {
        BrightnessUpdate.postValue(value)
    }
    //--------------------------------
    val Antislip = SingleLiveEvent<Boolean>()
    fun setAntislip(value: Boolean) {
        Antislip.postValue(value)
    }
}
