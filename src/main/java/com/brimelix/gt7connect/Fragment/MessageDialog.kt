package com.brimelix.gt7connect.Fragment

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A dialog showing one message, with an OK button that closes it where withOk is set.
 */
open class MessageDialog(private val withOk: Boolean = true) : DialogFragment() {
    protected open fun message(): CharSequence = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext()).setMessage(message())
        if (withOk) builder.setPositiveButton(android.R.string.ok, null)
        return builder.create()
    }

    /** Replaces the message of the dialog on screen. */
    protected fun showMessage(text: CharSequence) {
        (dialog as? AlertDialog)?.setMessage(text)
    }
}
