/*
 * Builds the two objects a biometric check needs. One is a BiometricPrompt bound to an activity
 * whose callback forwards only success. The other is a PromptInfo with the app's title, subtitle
 * and cancel texts. A caller shows the prompt by passing the info to its authenticate method.
 */
package com.brimelix.gt7connect.Utils

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.brimelix.gt7connect.R

object BiometricPromptUtils {
    /** processSuccess runs only when the user is recognised; errors and failures do nothing. */
    fun createBiometricPrompt(
        activity: AppCompatActivity,
        processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit
    ): BiometricPrompt {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                processSuccess(result)
            }
        }
        // The main executor runs processSuccess on the UI thread, so it may touch views directly.
        return BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
    }

    /**
     * The negative button text is required because no device-credential fallback is allowed;
     * without it, build() throws.
     */
    fun createPromptInfo(activity: AppCompatActivity): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.prompt_info_title))
            .setSubtitle(activity.getString(R.string.prompt_info_subtitle))
            .setNegativeButtonText(activity.getString(R.string.prompt_info_cancel))
            .build()
}
