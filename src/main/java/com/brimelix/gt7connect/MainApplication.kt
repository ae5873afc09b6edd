/*
 * Passes the base context through LocaleHelper.onAttach with "en" before the application attaches
 * it.
 */
package com.brimelix.gt7connect

import android.app.Application
import android.content.Context

import com.brimelix.gt7connect.Utils.LocaleHelper

class MainApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
    }

}
