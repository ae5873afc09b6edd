/*
 * Sent as an ordinal in the last STP payload byte; sendStepOnly shortens SMOKE and RAMBLE frames.
 */
package com.brimelix.gt7connect.ViewModel

enum class Opeations {default, save, restore, sendStepOnly }
