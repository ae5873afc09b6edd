/*
 * Builds its text from two version strings passed in its arguments. The newest value from the
 * shared view model's FwVersionName replaces the firmware line and rewrites the dialog on screen.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.brimelix.gt7connect.ViewModel.MainActivitySingleLiveEventViewModel

/** Shows the app's and the device's versions; the firmware line follows the device's answer. */
class InfoDialog : MessageDialog() {
    /**
     * Null until the view model delivers a version; until then the firmware line comes from the
     * arguments.
     */
    private var fwVersion: String? = null

    /**
     * A null argument would appear as the text "null", because Kotlin's nullable string
     * concatenation writes null that way.
     */
    override fun message(): CharSequence =
        requireArguments().getString(APP_VER) + "\n" + (fwVersion ?: requireArguments().getString(FW_VER))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProviders.of(requireActivity())[MainActivitySingleLiveEventViewModel::class.java]
            .FwVersionName.observe(this) {
                fwVersion = it
                // showMessage changes only a dialog that already exists. If the dialog is not
                // built yet, message() picks up fwVersion when it is.
                showMessage(message())
            }
    }

    companion object {
        private const val APP_VER = "app_version"
        private const val FW_VER = "fw_version"

        /**
         * The arguments are kept in a Bundle, so the versions survive the fragment being
         * recreated.
         */
        fun newInstance(appVersion: String, fwVersion: String) = InfoDialog().apply {
            arguments = Bundle().apply {
                putString(APP_VER, appVersion)
                putString(FW_VER, fwVersion)
            }
        }
    }
}
