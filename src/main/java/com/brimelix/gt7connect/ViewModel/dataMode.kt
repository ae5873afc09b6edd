package com.brimelix.gt7connect.ViewModel

/**
 * One mode's settings as they travel between the screens, the model and the device frames.
 * A field left null is not carried by that message.
 */
data class dataMode(
    val modeID: MODE?,
    val step: Int?,
    val period: Int?,
    val vol: Int?,
    val duty: Int?,
    val ops: Opeations? = Opeations.default)
