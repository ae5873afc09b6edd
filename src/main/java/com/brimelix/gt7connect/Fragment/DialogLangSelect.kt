package com.brimelix.gt7connect.Fragment

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.Utils.LocaleHelper

/**
 * Lists the languages the app ships; the one picked is stored and the activity recreated in it.
 */
class DialogLangSelect : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(R.array.language_names) { _, which ->
                LocaleHelper.setLocale(requireContext(), LANGUAGES[which])
                requireActivity().recreate()
            }
            .create()

    companion object {
        private val LANGUAGES = arrayOf("en", "th")
    }
}
