package com.brimelix.gt7connect.Utils

object FunctionHelper {
    /**
     * Maps x linearly from inMin..inMax onto outMin..outMax, rounded to the nearest whole number.
     * Either range may run downwards, e.g. map(0, 0, 99, 100, 20) gives 100.
     */
    fun map(x: Int, inMin: Int, inMax: Int, outMin: Int, outMax: Int): Int {
        return Math.round((x - inMin) * (outMax - outMin).toFloat() / (inMax - inMin)) + outMin
    }
}
