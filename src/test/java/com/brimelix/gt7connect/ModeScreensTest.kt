/*
 * Pairs with a fresh SimulatedBox in every test and opens one mode through the circle menu. It
 * then works buttons, sliders, toggles and switches, and waits with until for the box's fields to
 * change, because writes reach the box asynchronously. Sliders are dragged 10 000 px past their
 * ends to hit their limits.
 */
package com.brimelix.gt7connect

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brimelix.customswitch.CustomSwitch
import com.brimelix.device.SimulatedBox
import com.brimelix.gt7connect.Fragment.FragmentEco
import com.brimelix.gt7connect.ViewModel.MODE

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/** Each mode screen changes the box's state, and the box's answer comes back to the screen. */
class ModeScreensTest : AppHarness() {
    private val box = SimulatedBox()

    @Test
    fun sportSteps() {
        launchConnected(box)
        mode(R.id.menu_sport)
        click(R.id.bt_increase)
        // One tap gives 13 and two decreases then give 11, so each tap moves one step.
        until { box.sportStep == 13 }
        click(R.id.bt_decrease)
        click(R.id.bt_decrease)
        until { box.sportStep == 11 }
    }

    @Test
    fun ecoStepsAndAntiSlipKeptAcrossScreens() {
        launchConnected(box)
        mode(R.id.menu_eco)
        click(R.id.bt_increase)
        until { box.ecoStep == 13 }
        click(R.id.bt_anti_slip)
        assertEquals("ON", text(R.id.anti_slip_status))
        // Leaving eco and coming back must keep the anti-slip state on both the button and the
        // label.
        mode(R.id.menu_sport)
        mode(R.id.menu_eco)
        assertTrue(shown<FragmentEco>().requireView().findViewById<View>(R.id.bt_anti_slip).isSelected)
        assertEquals("ON", text(R.id.anti_slip_status))
    }

    @Test
    fun antiTheftLocksAndUnlocksOnlyAfterBiometricSuccess() {
        launchConnected(box)
        mode(R.id.menu_antitheft)
        val lock = activity.findViewById<CustomSwitch>(R.id.lock_switch)
        // The first tap locks without any biometric prompt.
        tap(lock)
        until { box.lockState == 1 }
        tap(lock)
        // A failed recognition leaves the box locked, since the callback from BiometricPromptUtils
        // ignores failures.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        idle()
        assertEquals(1, box.lockState)
        // Only a successful recognition unlocks the box.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        until { box.lockState == 0 }
        assertTrue(lock.isToggle)
    }

    @Test
    fun smokeSlidersSaveAndRestore() {
        launchConnected(box)
        mode(R.id.menu_off_smoke)
        val labels = { listOf(text(R.id.tv_smoke_delay), text(R.id.tv_smoke_rpm)) }
        // Labels are read only after the box is in smoke mode.
        until { box.mode == MODE.MODE_SMOKE.ordinal }
        idle()
        assertEquals(listOf("50%", "50%"), labels())
        // Dragging to the right end gives smokeVol 100. Dragging delay to the left end gives
        // smokePeriod 50, which the label shows as 0%.
        drag(activity.findViewById(R.id.seekbar_rpm), 0f, 10_000f)
        until { box.smokeVol == 100 }
        drag(activity.findViewById(R.id.seekbar_delay), 0f, -10_000f)
        until { box.smokePeriod == 50 }
        assertEquals("0%", text(R.id.tv_smoke_delay))
        click(R.id.bt_increase)
        until { box.smokeStep == 2 }
        click(R.id.bt_set_default)
        // Set default must send vol 50, period 125 and step 1, after which both labels read 50%
        // again.
        until { box.smokeVol == 50 && box.smokePeriod == 125 && box.smokeStep == 1 }
        idle()
        assertEquals(listOf("50%", "50%"), labels())
    }

    @Test
    fun rambleToggleStepsAndSliders() {
        launchConnected(box)
        mode(R.id.menu_ramble)
        val toggle = activity.findViewById<View>(R.id.toggle_on_ramble)
        // x = 1 falls in CustomToggle's left half and gives step 0. width - 1 falls in the right
        // half and gives step 1.
        touch(toggle, 1f)
        until { box.rambleStep == 0 }
        touch(toggle, toggle.width - 1f)
        until { box.rambleStep == 1 }
        click(R.id.bt_increase)
        until { box.rambleStep == 2 }
        drag(activity.findViewById(R.id.ramble_seekbar_duty), 0f, 10_000f)
        until { box.rambleDuty == 100 }
        drag(activity.findViewById(R.id.ramble_seekbar_vol), 0f, -10_000f)
        // Also checks that moving the volume slider left the duty at 100.
        until { box.rambleVol == 0 && box.rambleDuty == 100 }
        drag(activity.findViewById(R.id.ramble_seekbar_speed), 0f, -10_000f)
        // Speed at its low end is expected to give period 100.
        until { box.ramblePeriod == 100 }
    }

    @Test
    fun freezeStepLaunchControlAndHelp() {
        launchConnected(box)
        mode(R.id.menu_freez)
        // The label before any change.
        assertEquals("10%", text(R.id.tv_freeze_step))
        click(R.id.bt_increase)
        until { box.freezeStep == 11 }
        click(R.id.bt_launch_control)
        until { box.launchControl }
        val icon = activity.findViewById<ImageView>(R.id.icon_lock)
        // The lock icon changes only after the box's launch-control answer, so the test waits for
        // it.
        until { shadowOf(icon.drawable).createdFromResId == R.drawable.ic_lock }
        click(R.id.bt_question_mark_launch_control)
        // The help text appears in a popup whose content is a TextView.
        val tip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(tip.isShowing)
        assertEquals(activity.getString(R.string.launch_control_help), (tip.contentView as TextView).text)
    }

    /** A finger put down and lifted at x, in the middle of the view's height. */
    private fun touch(view: View, x: Float) {
        // Drawn first so the view has worked out its touch areas.
        draw(view)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
        // There is no MOVE between DOWN and UP, so CustomToggle acts on the UP at x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        idle()
    }

    /**
     * Touches the horizontal centre, which is where the lock switch is tapped.
     */
    private fun tap(view: View) = touch(view, view.width / 2f)
}
