package com.brimelix.gt7connect.Fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.ViewModel.MainActivitySingleLiveEventViewModel

/**
 * Shown while a chosen device connects; once the device asks to be confirmed it tells the user
 * to confirm on the device. MainActivity closes it when the device confirms.
 */
class DialogWatingScreen : MessageDialog(false) {
    override fun message(): CharSequence = getString(R.string.device_connecting)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProviders.of(requireActivity())[MainActivitySingleLiveEventViewModel::class.java]
            .ConfirmationConnection.observe(this) {
                if (it) showMessage(getString(R.string.device_confirm_request))
            }
    }
}
