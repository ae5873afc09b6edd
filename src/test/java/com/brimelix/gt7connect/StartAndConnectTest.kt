/*
 * Follows the app from the splash screen to a working link with a SimulatedBox. It covers the
 * launch path, mode choice on the circle menu, scanning, pairing and forgetting, reconnection of a
 * stored device, and a permission answer that must not pair twice. Each test drives the screen
 * through AppHarness, then checks the box's own record: its mode, its connection state and the
 * frames it logged.
 */
package com.brimelix.gt7connect

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimelix.device.SimulatedBox
import com.brimelix.gt7connect.Fragment.DialogConfirmation
import com.brimelix.gt7connect.Fragment.DialogScanner
import com.brimelix.gt7connect.Fragment.DialogWatingScreen
import com.brimelix.gt7connect.Fragment.FragmentAI
import com.brimelix.gt7connect.Fragment.FragmentSport
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.SharedPref

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartAndConnectTest : AppHarness() {
    @Test
    fun splashLeadsToMainActivityInAiMode() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The main screen opens in AI mode with the digit display hidden.
        launch()
        assertEquals("AI", text(R.id.tv_mode))
        assertTrue(shown<FragmentAI>().isVisible)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.digit_display).visibility)
    }

    @Test
    fun circleMenuShowsTheModeAndTheBoxFollows() {
        val box = SimulatedBox()
        launchConnected(box)
        mode(R.id.menu_sport)
        assertEquals("SPORT", text(R.id.tv_mode))
        assertTrue(shown<FragmentSport>().isVisible)
        // The box takes its mode from the MOD frame the app writes, so this waits for that write
        // to be handled.
        until { box.mode == MODE.MODE_SPORT.ordinal }
    }

    @Test
    fun scanConnectPairListAndForget() {
        val box = SimulatedBox()
        // Advertising before launch puts the box in the results of the first scan.
        box.advertise()
        launch()
        menu(R.id.AddDevice)
        val scanner = dialog<DialogScanner>()!!.requireView()
        val found = scanner.findViewById<RecyclerView>(R.id.rv_ListDevice)
        until { found.adapter!!.itemCount == 1 }
        assertEquals(box.name, found.layoutManager!!.findViewByPosition(0)!!.findViewById<TextView>(R.id.device_name).text)
        found.layoutManager!!.findViewByPosition(0)!!.performClick()
        idle(0)
        // Checked before the box's answers are handled, so the waiting dialog is still up.
        assertNotNull(dialog<DialogWatingScreen>())
        // The box answers CNF with CNF and then HAC, and the confirmation dialog takes the waiting
        // dialog's place.
        until { dialog<DialogConfirmation>() != null }
        assertNull(dialog<DialogWatingScreen>())
        assertTrue(box.isConnected)
        // Pairing stores the address, which a later launch uses to reconnect.
        assertEquals(box.address, SharedPref.retriveDevice!!.address)
        val mine = scanner.findViewById<RecyclerView>(R.id.mydevice_item)
        idle()
        val row = mine.layoutManager!!.findViewByPosition(0)!!
        // A connected row shows CONNECTED where a scanned row shows dBm.
        assertEquals("CONNECTED", row.findViewById<TextView>(R.id.signal_strength).text)
        // Clicking the paired row disconnects and clears the stored device.
        row.performClick()
        until { !box.isConnected }
        assertNull(SharedPref.retriveDevice)
    }

    @Test
    fun storedDeviceIsReconnectedAtStart() {
        val box = SimulatedBox()
        launchConnected(box)
        // Destroying the activity drops the link, so on the next launch only the stored device can
        // bring it back.
        controller.pause().stop().destroy()
        assertFalse(box.isConnected)
        launch()
        until { box.isConnected }
    }

    @Test
    fun grantAnsweredOnALaterLaunchPairsOnce() {
        val box = SimulatedBox()
        box.advertise()
        launch()
        val asked = shadowOf(activity).lastRequestedPermission
        // The permission request is answered as granted after launch and before pairing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        pair()
        idle()
        // Exactly one confirmation dialog and one CNF frame: the grant must not start a second
        // pairing.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is DialogConfirmation })
        // Bytes 1 to 3 of a frame hold its command name.
        assertEquals(1, box.frames.count { String(it, 1, 3) == "CNF" })
    }
}
