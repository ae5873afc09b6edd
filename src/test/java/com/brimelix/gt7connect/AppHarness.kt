package com.brimelix.gt7connect

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.brimelix.device.SimulatedBox
import com.brimelix.gt7connect.Fragment.DialogConfirmation
import com.brimelix.gt7connect.Fragment.DialogScanner

import java.time.Duration

import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives the app as a user would, with the controller box stand-in as the device. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    fun launch(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /** Launches the app, then pairs it with the box through the scanner dialog. */
    fun launchConnected(box: SimulatedBox): MainActivity {
        box.advertise()
        launch()
        return pair()
    }

    /** Pairs the running app with the box in range through the scanner dialog. */
    fun pair(): MainActivity {
        menu(R.id.AddDevice)
        val list = dialog<DialogScanner>()!!.requireView().findViewById<RecyclerView>(R.id.rv_ListDevice)
        until { list.adapter!!.itemCount > 0 }
        list.layoutManager!!.findViewByPosition(0)!!.performClick()
        until { dialog<DialogConfirmation>() != null }
        return activity
    }

    fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the app and the BLE library run until the condition holds. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle(50)
            Thread.sleep(5)
        }
    }

    /** Opens the floating menu when closed and taps one of its buttons. */
    fun menu(id: Int) {
        if (activity.findViewById<View>(R.id.AddDevice).visibility != View.VISIBLE) {
            activity.findViewById<View>(R.id.main).performClick()
            idle()
        }
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Taps an item of the circle menu and lets the mode screen come in. */
    fun mode(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    inline fun <reified T : Fragment> shown(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    inline fun <reified T : DialogFragment> dialog(): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }

    inline fun <reified T : DialogFragment> message(): String =
        dialog<T>()!!.requireDialog().findViewById<TextView>(android.R.id.message).text.toString()

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Draws the view once (the custom views work out their touch areas when drawn) and returns the picture. */
    fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** A finger put down at fromX and moved to toX along the middle of the view, then lifted. */
    fun drag(view: View, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        idle()
    }
}
