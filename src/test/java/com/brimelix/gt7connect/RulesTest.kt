/*
 * Checks the app's rules one at a time: DataDecode on hand-built frames, FunctionHelper.map on
 * worked numbers, and, through AppHarness, how the screens react to a SimulatedBox or to direct
 * calls. The frame helpers build what the box sends: a 0x09 start byte, a three-letter command,
 * the bytes 0x00 and 0x09, the payload, then CR LF. Tests that talk to a box count box.frames
 * before and after an action to show that nothing was written. Where a write must land first, they
 * wait for the box's own state. Pixel checks run with native graphics so that drawn bitmaps hold
 * real colours.
 */
package com.brimelix.gt7connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice
import com.brimelix.CustomBLE.model.DevicesLiveData
import com.brimelix.CustomWidget.Zbar
import com.brimelix.customswitch.CustomSwitch
import com.brimelix.device.SimulatedBox
import com.brimelix.gt7connect.Adapter.DevicesAdapter
import com.brimelix.gt7connect.Utils.FunctionHelper
import com.brimelix.gt7connect.ViewModel.DataDecode
import com.brimelix.gt7connect.ViewModel.DeviceEvent
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.dataMode

import no.nordicsemi.android.ble.data.Data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt

class RulesTest : AppHarness() {
    /**
     * The payload begins at index 6, and each Int keeps only its low 8 bits, so frame("UPD", 60)
     * is nine bytes long.
     */
    private fun frame(command: String, vararg payload: Int) = Data(byteArrayOf(0x09) +
        command.toByteArray() + byteArrayOf(0x00, 0x09) + payload.map { it.toByte() } + byteArrayOf(0x0D, 0x0A))

    /**
     * Byte 6 is the mode ordinal and byte 7 a zero, so the varargs land at indices 8 to 19, one
     * per setting of the status layout.
     */
    private fun status(mode: MODE, vararg bytes8to19: Int) = frame("STP", mode.ordinal, 0, *bytes8to19)

    @Test
    fun decodeReadsEachCommand() {
        assertEquals("60", DataDecode.Decode(frame("UPD", 60))!!.string)
        assertEquals("FW1.07", DataDecode.Decode(frame("VER", *"FW1.07".map { it.code }.toIntArray()))!!.string)
        assertEquals(DeviceEvent.Confirmation, DataDecode.Decode(frame("CNF", 1))!!.event)
        assertEquals(DeviceEvent.Confirmation_ACK, DataDecode.Decode(frame("HAC", 1))!!.event)
        assertEquals("true", DataDecode.Decode(frame("LCH", 1))!!.string)
        assertEquals("false", DataDecode.Decode(frame("LCH", 0))!!.string)
        assertEquals("200", DataDecode.Decode(frame("DIM", 200))!!.string)
        // A known but undecoded command and an unknown one both give null, not an empty result.
        assertNull(DataDecode.Decode(frame("ECH", 1)))
        assertNull(DataDecode.Decode(frame("XYZ", 1)))
    }

    @Test
    fun decodeTakesEachModesValuesFromTheStatusFrame() {
        // Element i sits at byte 8 + i: 5 AI, 12 sport, 13 eco, 1 lock, then 2/60/40/30 for ramble
        // step, period, duty and volume, 3/125/70 for smoke step, period and volume, and 9 for
        // freeze.
        val steps = intArrayOf(5, 12, 13, 1, 2, 60, 40, 30, 3, 125, 70, 9)
        val decoded = { mode: MODE -> DataDecode.Decode(status(mode, *steps))!!.mode }
        assertEquals(dataMode(MODE.MODE_AI, 5, null, null, null, null), decoded(MODE.MODE_AI))
        assertEquals(dataMode(MODE.MODE_SPORT, 12, null, null, null, null), decoded(MODE.MODE_SPORT))
        assertEquals(dataMode(MODE.MODE_ECO, 13, null, null, null, null), decoded(MODE.MODE_ECO))
        assertEquals(dataMode(MODE.MODE_NORMAL, null, null, null, null, null), decoded(MODE.MODE_NORMAL))
        assertEquals(dataMode(MODE.MODE_LOCK, 1, null, null, null, null), decoded(MODE.MODE_LOCK))
        // The period is rescaled, not copied: smoke's 125 and ramble's 60 both come out as 50,
        // while volume and duty pass through. For ramble the volume (byte 15) comes before the
        // duty (byte 14).
        assertEquals(dataMode(MODE.MODE_SMOKE, 3, 50, 70, null, null), decoded(MODE.MODE_SMOKE))
        assertEquals(dataMode(MODE.MODE_RAMBLE, 2, 50, 30, 40, null), decoded(MODE.MODE_RAMBLE))
        assertEquals(dataMode(MODE.MODE_FREEZ, 9, null, null, null, null), decoded(MODE.MODE_FREEZ))
        // A ramble step of 0 means ramble is off, and then the decoded period is 0 too, while duty
        // and volume stay as sent.
        steps[4] = 0
        assertEquals(dataMode(MODE.MODE_RAMBLE, 0, 0, 30, 40, null), decoded(MODE.MODE_RAMBLE))
    }

    @Test
    fun decodeRejectsMalformedFrames() {
        // No 0x00 0x09 separator and no payload.
        assertNull(DataDecode.Decode(Data(byteArrayOf(0x09, 'C'.code.toByte(), 'N'.code.toByte(), 'F'.code.toByte(), 0x0D, 0x0A))))
        // A 25-byte payload makes the frame 33 bytes long, and it is rejected.
        assertNull(DataDecode.Decode(frame("UPD", *IntArray(25))))
        val good = frame("UPD", 1).value!!
        // Breaking the start byte, or putting either end byte in the other's place, must each make
        // decoding fail; the clone keeps good intact between rounds.
        for ((index, byte) in listOf(0 to 0x08, good.size - 2 to 0x0A, good.size - 1 to 0x0D)) {
            assertNull(DataDecode.Decode(Data(good.clone().also { it[index] = byte.toByte() })))
        }
    }

    @Test
    fun mapRescalesEitherWay() {
        assertEquals(50, FunctionHelper.map(0, 0, 99, 50, 200))
        assertEquals(200, FunctionHelper.map(99, 0, 99, 50, 200))
        // The expected 126 shows a rounding rescale: 50 · 150 / 99 ≈ 75.76, plus 50 gives 125.76.
        // Going back, (126 − 50) · 99 / 150 ≈ 50.16 gives 50.
        assertEquals(126, FunctionHelper.map(50, 0, 99, 50, 200))
        assertEquals(50, FunctionHelper.map(126, 50, 200, 0, 99))
        // A reversed target range turns the scale over: input 0 gives the upper bound 100, and
        // input 99 gives 20.
        assertEquals(100, FunctionHelper.map(0, 0, 99, 100, 20))
        assertEquals(20, FunctionHelper.map(99, 0, 99, 100, 20))
        assertEquals(99, FunctionHelper.map(20, 20, 100, 99, 0))
        assertEquals(0, FunctionHelper.map(100, 20, 100, 99, 0))
    }

    @Test
    fun stepsStopAtTheirBoundsSendingNothing() {
        val box = SimulatedBox()
        // The sport step starts at 24, where increase must write nothing, and the freeze step at
        // 0, where decrease must write nothing.
        box.status[9] = 24
        box.status[19] = 0
        launchConnected(box)
        for ((menu, button) in listOf(R.id.menu_sport to R.id.bt_increase, R.id.menu_freez to R.id.bt_decrease)) {
            mode(menu)
            // Byte 1 being 'M' means the last write was the MOD frame of the mode switch, so the
            // count is taken after that write.
            until { box.frames.size > 0 && box.frames.last()[1] == 'M'.code.toByte() }
            idle()
            val sent = box.frames.size
            click(button)
            assertEquals(sent, box.frames.size)
        }
        // The box reports freeze step 50 on its own, and the test waits until the screen shows it
        // before pressing increase.
        box.status[19] = 50
        box.selectMode(MODE.MODE_FREEZ.ordinal)
        until { text(R.id.tv_freeze_step) == "50%" }
        // 50 is the freeze step's top. Had increase written a step, the box would hold a new
        // freeze step by the final check, since it handles its frames in order.
        click(R.id.bt_increase)
        // Sport is set to 1, its lower bound, only in the box. The app learns it from the status
        // the box sends in reply to the MOD frame.
        box.status[9] = 1
        mode(R.id.menu_sport)
        until { box.mode == MODE.MODE_SPORT.ordinal }
        idle()
        val sent = box.frames.size
        click(R.id.bt_decrease)
        assertEquals(sent, box.frames.size)
        assertEquals(50, box.freezeStep)
    }

    @Test
    fun rambleOffLocksSlidersAndSaveRestore() {
        val box = SimulatedBox()
        // Ramble step 0 is ramble off, so the controls open locked.
        box.status[12] = 0
        launchConnected(box)
        mode(R.id.menu_ramble)
        until { box.mode == MODE.MODE_RAMBLE.ordinal }
        idle()
        val duty = activity.findViewById<Zbar>(R.id.ramble_seekbar_duty)
        assertFalse(duty.touchable)
        assertFalse(activity.findViewById<View>(R.id.bt_save).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.bt_set_default).isEnabled)
        val sent = box.frames.size
        // A full drag on a locked slider must write no frame.
        drag(duty, 0f, 10_000f)
        assertEquals(sent, box.frames.size)
        // The box raising the step and reporting it is enough to unlock, with no action in the
        // app.
        box.status[12] = 3
        box.selectMode(MODE.MODE_RAMBLE.ordinal)
        until { duty.touchable }
        assertTrue(activity.findViewById<View>(R.id.bt_save).isEnabled)
    }

    @Test
    fun scanListShowsRssiIconsAndLeavesOutTheOwnDevice() {
        launch()
        val devices = DevicesLiveData()
        val adapter = DevicesAdapter(activity, devices)
        // -60 is the lowest value given the second icon; -61 still gets the first.
        assertEquals(R.drawable.ic_rssi_1, adapter.rssiIcon(-61))
        assertEquals(R.drawable.ic_rssi_2, adapter.rssiIcon(-60))
        assertEquals(R.drawable.ic_rssi_3, adapter.rssiIcon(-50))
        assertEquals(R.drawable.ic_rssi_4, adapter.rssiIcon(-30))
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        val named = { address: String, name: String? ->
            bluetooth.getRemoteDevice(address).also { shadowOf(it).setName(name) } }
        // The own device is left out by name, so it never counts toward itemCount.
        adapter.FilterMyDevice("MINE")
        devices.deviceDiscovered(ScanResult(named("00:00:00:00:00:01", "MINE"), null, -40, 0))
        devices.deviceDiscovered(ScanResult(named("00:00:00:00:00:02", "OTHER"), null, -40, 0))
        // The same address seen again updates its row rather than adding one, so there is one item
        // and it shows the later -70 dBm.
        devices.deviceDiscovered(ScanResult(named("00:00:00:00:00:02", "OTHER"), null, -70, 0))
        idle()
        assertEquals(1, adapter.itemCount)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals("-70 dBm", holder.itemView.findViewById<TextView>(R.id.signal_strength).text)
        var picked: DiscoveredBluetoothDevice? = null
        adapter.setOnItemClickListener(object : DevicesAdapter.OnItemClickListener {
            override fun onItemClick(device: DiscoveredBluetoothDevice) { picked = device } })
        // A holder in no list has no adapter position, as one being removed has
        holder.itemView.performClick()
        assertNull(picked)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun zbarDragSetsItsValueAndAValueLightsIt() {
        launch()
        mode(R.id.menu_off_smoke)
        val rpm = activity.findViewById<Zbar>(R.id.seekbar_rpm)
        // The track is 188 px at mdpi: a 12 px head and 16 segments of 8 px, each after a 3 px gap
        drag(rpm, 0f, 94f)
        assertEquals(50, rpm.value)
        assertEquals("50%", text(R.id.tv_smoke_rpm))
        // Dragging past either end clamps the value to 100 or to 0.
        drag(rpm, 0f, 10_000f)
        assertEquals(100, rpm.value)
        drag(rpm, 10_000f, 0f)
        assertEquals(0, rpm.value)
        // Value 50 fills 94 px; a segment is lit while its index is below 94 / 11 (188 / 16 truncated)
        rpm.value = 50
        // Reads the alpha of each column along the middle row.
        val row = draw(rpm).let { bar -> IntArray(bar.width) { Color.alpha(bar.getPixel(it, bar.height / 2)) } }
        // Counts where each opaque run begins: one for the head and one for each lit segment.
        val opaqueRuns = (1 until row.size).count { row[it] == 255 && row[it - 1] != 255 }
        assertEquals("head and segments 0 to 8", 10, opaqueRuns)
        // In a parent narrower than the track, the segments past the edges still draw
        rpm.layoutParams.width = 100
        rpm.requestLayout()
        idle()
        // The drawn bitmap takes the view's 100 px width, not the track's 188.
        assertEquals(100, draw(rpm).width)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rambleToggleStepsAndStepOnlyEventsLockOrUnlockTheControls() {
        launch()
        mode(R.id.menu_ramble)
        val toggle = activity.findViewById<View>(R.id.toggle_on_ramble)
        val duty = activity.findViewById<Zbar>(R.id.ramble_seekbar_duty)
        // True when a pixel in the upper right quarter has the on colour.
        val drawnOn = { draw(toggle).getPixel(toggle.width * 3 / 4, toggle.height / 4) == Color.parseColor("#FF2E7D32") }
        // A tap with no movement turns ramble off.
        drag(toggle, 1f, 1f)
        assertFalse(duty.touchable)
        assertFalse(activity.findViewById<View>(R.id.bt_save).isEnabled)
        // Raising the step turns ramble back on: the slider unlocks, set-default is enabled and
        // the toggle draws as on.
        click(R.id.bt_increase)
        assertTrue(duty.touchable)
        assertTrue(activity.findViewById<View>(R.id.bt_set_default).isEnabled)
        assertTrue(drawnOn())
        // A step-only update with step 0 and every other field null must still lock the slider and
        // draw the toggle as off.
        ViewModelProvider(activity)[ModeModel::class.java].updateStep(dataMode(MODE.MODE_RAMBLE, 0, null, null, null, null))
        idle()
        assertFalse(duty.touchable)
        assertFalse(drawnOn())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun lockSwitchIndicatorTakesTheNewStatesColour() {
        launch()
        mode(R.id.menu_antitheft)
        val lock = activity.findViewById<CustomSwitch>(R.id.lock_switch)
        val shows = { colour: String -> draw(lock).let { bmp -> (0 until bmp.height).any { bmp.getPixel(bmp.width / 2, it) == Color.parseColor(colour) } } }
        draw(lock)
        // A tap at the centre locks it. The colour is searched for anywhere down the middle
        // column.
        drag(lock, lock.width / 2f, lock.width / 2f)
        assertTrue("locked: red", shows("#FFE53935"))
        drag(lock, lock.width / 2f, lock.width / 2f)
        // Unlocking waits on biometric approval, which is given here.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue("unlocked: green", shows("#FF43A047"))
        // A switch declared without a colour list still moves
        val plain = CustomSwitch(activity).apply { layout(0, 0, 100, 200) }
        draw(plain)
        plain.isToggle = false
        idle()
        assertFalse(plain.isToggle)
    }
}
