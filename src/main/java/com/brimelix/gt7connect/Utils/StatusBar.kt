package com.brimelix.gt7connect.Utils

import android.app.Activity

import androidx.core.content.ContextCompat

import com.brimelix.gt7connect.R

/** Gives the status bar the app's dark background. */
fun StatusBar(activity: Activity) {
    activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.background)
}
