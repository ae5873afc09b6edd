/*
 * Screen for the ramble mode: an on/off toggle, a step, and three sliders for speed, volume and
 * duty. Step 0 means off. For step 0, updateUI locks the sliders and disables save and
 * set-default, and any step above 0 unlocks them. User changes go to the activity-scoped ModeModel
 * through updateStep as a MODE_RAMBLE dataMode. Values from updateStepEvent are copied back into
 * the fields, and the step also drives the toggle position. The toggle and step buttons send only
 * the step; the sliders send speed, volume and duty as well.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brimelix.CustomWidget.Zbar
import com.brimelix.customswitch.CustomToggle
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.Utils.FunctionHelper
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.Opeations
import com.brimelix.gt7connect.ViewModel.dataMode

class FragmentRamble : Fragment() {
    private lateinit var modeModel: ModeModel
    /**
     * 0 means off. StepDown stops at 1, so only the left toggle position brings it back to 0.
     */
    private var step = 0
    /**
     * Raw speed slider value. updateStep turns it into a period only when sending.
     */
    private var speed = 1
    private var duty = 1
    private var vol = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                it.step?.let {
                    step = it
                    println("step $step")
                    // The toggle is set before updateUI so its position agrees with the lock state
                    // that updateUI applies for the same step.
                    if(step > 0)
                        requireView().findViewById<CustomToggle>(R.id.toggle_on_ramble).SetToggle(true)
                    else requireView().findViewById<CustomToggle>(R.id.toggle_on_ramble).SetToggle(false)
                    updateUI()
                }
                // Each received field redraws on its own, so one event carrying several values
                // calls updateUI several times.
                it.vol?.let {
                   vol = it
                    updateUI()
                }
                it.period?.let{
                    speed=it
                    updateUI()
                }
                it.duty?.let{
                    duty=it
                    updateUI()
                }
            }
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ramble, container, false)
        view.findViewById<ImageButton>(R.id.bt_decrease).setOnClickListener { StepDown() }
        view.findViewById<ImageButton>(R.id.bt_increase).setOnClickListener { StepUp() }
        view.findViewById<Zbar>(R.id.ramble_seekbar_speed).addZBarListener(speedEvent())
        view.findViewById<Zbar>(R.id.ramble_seekbar_vol).addZBarListener(volEvent())
        view.findViewById<Zbar>(R.id.ramble_seekbar_duty).addZBarListener(dutyEvent())
        view.findViewById<ImageButton>(R.id.bt_set_default).setOnClickListener { updateStep(Opeations.restore) }
        view.findViewById<ImageButton>(R.id.bt_save).setOnClickListener { updateStep(Opeations.save) }
        // The toggle is the only control here that can set step 0.
        view.findViewById<CustomToggle>(R.id.toggle_on_ramble).setOnToggleClickListener(EnableDisable())
        return view
    }
    // Left position turns ramble off (step 0), right position turns it on (step 1)
    private fun EnableDisable(): CustomToggle.OnToggleClickListener{
        return object: CustomToggle.OnToggleClickListener {
            override fun onLefToggleEnabled(enabled: Boolean) {
                // Toggling sends the step with sendStepOnly and locks or unlocks the controls;
                // slider values are not changed here.
                step = 0
                updateStep(Opeations.sendStepOnly)
                updateUI()
            }
            override fun onRightToggleEnabled(enabled: Boolean) {
                step = 1
                updateStep(Opeations.sendStepOnly)
                updateUI()
            }
        }
    }

    private fun speedEvent() : Zbar.ZBarListener {
       return object: Zbar.ZBarListener {
            /**
             * onValueChange only redraws. onValueUpdate also sends speed, vol and duty with the
             * default operation.
             */
            override fun onValueChange(value: Int) {
                speed = value
                updateUI()
            }

           override fun onValueUpdate(value: Int) {
             speed = value
               updateStep()
           }

       }
    }
    private fun volEvent() : Zbar.ZBarListener{
        return object: Zbar.ZBarListener {
            override fun onValueChange(value: Int) {
                vol = value
                updateUI()
            }

            override fun onValueUpdate(value: Int) {
                vol = value
                updateStep()
            }

        }
    }
    /**
     * Duty is sent as the raw slider value, with no conversion in updateStep.
     */
    private fun dutyEvent() : Zbar.ZBarListener{
        return object: Zbar.ZBarListener {
            override fun onValueChange(value: Int) {
                duty = value
                updateUI()
            }

            override fun onValueUpdate(value: Int) {
               duty = value
                updateStep()
            }
        }
    }
    /**
     * The lower bound is 1, not 0, so the decrease button cannot switch ramble off. It also leaves
     * the toggle and control locks untouched, since they can only stay in the on state.
     */
    private fun StepDown(){

        if(step > 1){
            step--
            updateStep(Opeations.sendStepOnly)
        }
    }
    private fun StepUp(){
        // From step 0 this turns ramble on, so the toggle and the controls follow.
        if(step < 24){
            step++
            updateStep(Opeations.sendStepOnly)
            requireView().findViewById<CustomToggle>(R.id.toggle_on_ramble).SetToggle(true)
            updateUI()
        }
    }

    /**
     * Rewrites all three labels and sliders from the fields, then applies the on/off lock. It uses
     * requireView, which throws if no view exists.
     */
    private fun updateUI(){
        requireView().findViewById<TextView>(R.id.tv_ramble_speed).setText(speed.toString() +"%")
        requireView().findViewById<TextView>(R.id.tv_ramble_duty).setText(duty.toString() +"%")
        requireView().findViewById<TextView>(R.id.tv_ramble_vol).setText(vol.toString() +"%")
        requireView().findViewById<Zbar>(R.id.ramble_seekbar_speed).value = speed
        requireView().findViewById<Zbar>(R.id.ramble_seekbar_duty).value = duty
        requireView().findViewById<Zbar>(R.id.ramble_seekbar_vol).value = vol
        // Only step 0 locks the controls. Every step from 1 to 24 leaves the sliders touchable and
        // both buttons enabled.
        if(step == 0){
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_speed).touchable = false
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_duty).touchable = false
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_vol).touchable = false
            requireView().findViewById<ImageButton>(R.id.bt_set_default).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.bt_save).isEnabled = false
        }else{
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_speed).touchable = true
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_duty).touchable = true
            requireView().findViewById<Zbar>(R.id.ramble_seekbar_vol).touchable = true
            requireView().findViewById<ImageButton>(R.id.bt_set_default).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.bt_save).isEnabled = true
        }
    }
    private fun updateStep(ops: Opeations = Opeations.default){
        // Speed slider (0..99) is sent as a period from 100 down to 20
        val period = FunctionHelper.map(speed,0,99,100,20);
        // vol and duty go out unchanged; only speed is converted. The ops argument tells the model
        // whether this is a plain change, a step-only send, a save or a restore.
        val dataMode = dataMode(MODE.MODE_RAMBLE,step,period,vol,duty,ops)
        modeModel.setStepChange(dataMode)
    }
}
