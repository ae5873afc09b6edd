package com.brimelix.gt7connect.Fragment

import com.brimelix.gt7connect.R

/** Tells that a setting can't reach the device while none is connected. */
class DialogAlertView : MessageDialog() {
    override fun message(): CharSequence = getString(R.string.device_not_connected)
}
