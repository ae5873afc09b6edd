package com.brimelix.gt7connect.Fragment

import com.brimelix.gt7connect.R

/** Tells that the device is paired and has confirmed the app. */
class DialogConfirmation : MessageDialog() {
    override fun message(): CharSequence = getString(R.string.device_confirmed)
}
