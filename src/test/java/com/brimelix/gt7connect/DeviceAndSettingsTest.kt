/*
 * Checks, end to end against a SimulatedBox, how the app follows the box and changes it. Status
 * frames drive the mode screen, the menu and the digits. The settings and about dialogs read from
 * and write to the box, and pedal progress reaches the arc. The language and offline cases run
 * without a box. Tests wait with until, because BLE replies arrive asynchronously.
 */
package com.brimelix.gt7connect

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.brimelix.device.SimulatedBox
import com.brimelix.gt7connect.Fragment.DialogAlertView
import com.brimelix.gt7connect.Fragment.DialogLangSelect
import com.brimelix.gt7connect.Fragment.DialogSetting
import com.brimelix.gt7connect.Fragment.FragmentSport
import com.brimelix.gt7connect.Fragment.InfoDialog
import com.brimelix.gt7connect.View.ArcCircularProgressBar
import com.brimelix.gt7connect.ViewModel.MODE

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class DeviceAndSettingsTest : AppHarness() {
    private val box = SimulatedBox()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun statusFrameFromTheBoxSwitchesModeMenuAndDigits() {
        launchConnected(box)
        // Set before selectMode. The assertions below expect 17 to show as digit 1 on the left and
        // digit 7 on the right.
        box.status[9] = 17
        box.selectMode(MODE.MODE_SPORT.ordinal)
        until { text(R.id.tv_mode) == "SPORT" }
        // until waits only for the label; idle gives the screen change more time before its
        // visibility is checked.
        idle()
        assertTrue(shown<FragmentSport>().isVisible)
        assertTrue(activity.findViewById<View>(R.id.menu_sport).isSelected)
        assertEquals(R.drawable.digit_l1, shadowOf(activity.findViewById<ImageView>(R.id.digit_left).drawable).createdFromResId)
        assertEquals(R.drawable.digit_r7, shadowOf(activity.findViewById<ImageView>(R.id.digit_right).drawable).createdFromResId)
        box.status[12] = 3
        box.selectMode(MODE.MODE_RAMBLE.ordinal)
        until { text(R.id.tv_mode) == "RAMBLE" }
        idle()
        assertEquals(listOf("50%", "50%", "50%"), listOf(R.id.tv_ramble_speed, R.id.tv_ramble_duty, R.id.tv_ramble_vol).map(::text))
        val toggle = activity.findViewById<View>(R.id.toggle_on_ramble)
        // This pixel lies in the right half, which CustomToggle paints in this colour only while
        // the right side is selected.
        assertEquals(Color.parseColor("#FF2E7D32"), draw(toggle).getPixel(toggle.width * 3 / 4, toggle.height / 4))
    }

    @Test
    fun brightnessDialogReadsAndSetsTheBox() {
        launchConnected(box)
        // 51 of 255 is 20%, which the dialog's label must show once it has read the box.
        box.brightness = 51
        menu(R.id.fab_setting)
        val view = dialog<DialogSetting>()!!.requireView()
        until { view.findViewById<TextView>(R.id.txt_brightness).text == "20%" }
        val slider = view.findViewById<View>(R.id.slider_brightness)
        // Dragging to twice the width overshoots the end, so the slider sits at its maximum and
        // the box should get 255.
        drag(slider, slider.width / 2f, slider.width * 2f)
        until { box.brightness == 255 }
    }

    @Test
    fun aboutDialogShowsAppAndFirmwareVersions() {
        launchConnected(box)
        menu(R.id.about)
        // Waits instead of asserting, because the firmware line changes only when the box's
        // version answer arrives.
        until { message<InfoDialog>() == "App Version : 1.7.1\nFirmware Version : ${box.firmwareVersion}" }
    }

    @Test
    fun aboutDialogOpensWithoutBluetoothPermission() {
        // Built without launch(), so no permission is granted. The about dialog must still open,
        // and its firmware line reads null.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        menu(R.id.about)
        assertEquals("App Version : 1.7.1\nFirmware Version : null", message<InfoDialog>())
    }

    @Test
    fun pedalProgressReachesTheArc() {
        launchConnected(box)
        box.pressPedal(60)
        until { activity.findViewById<ArcCircularProgressBar>(R.id.pg_bar).value == 60f }
    }

    @Test
    fun languageChoiceRecreatesTheAppInThai() {
        launch()
        menu(R.id.language)
        val list = (dialog<DialogLangSelect>()!!.requireDialog() as AlertDialog).listView
        // Position 1 is th in DialogLangSelect's list. The tap stores it and recreates the
        // activity.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        idle()
        // After recreation, the mode label is expected in Thai.
        assertEquals("เอไอ", text(R.id.tv_mode))
    }

    @Test
    fun settingChangedOfflineShowsNotConnectedAlert() {
        // No box advertises, so nothing is connected.
        launch()
        mode(R.id.menu_sport)
        click(R.id.bt_increase)
        assertEquals(activity.getString(R.string.device_not_connected), message<DialogAlertView>())
    }
}
