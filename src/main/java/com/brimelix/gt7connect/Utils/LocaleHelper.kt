package com.brimelix.gt7connect.Utils

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/**
 * Keeps the language the user chose and gives each component a context that uses it.
 */
object LocaleHelper {
    private const val PREFS_NAME = "locale"
    private const val SELECTED_LANGUAGE = "selected_language"

    fun onAttach(context: Context): Context = onAttach(context, Locale.getDefault().language)

    fun onAttach(context: Context, defaultLanguage: String): Context {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return updateResources(context, prefs.getString(SELECTED_LANGUAGE, defaultLanguage)!!)
    }

    /** Stores the language; the activity applies it when it is recreated. */
    fun setLocale(context: Context, language: String): Context {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(SELECTED_LANGUAGE, language).apply()
        return updateResources(context, language)
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
