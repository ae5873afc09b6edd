/*
 * Screen for the smoke mode, holding a step, a delay and a max RPM value that it shows on two
 * sliders with percent labels. It shares an activity-scoped ModeModel with the activity's other
 * fragments. User changes go out through updateStep, which packs the values into a MODE_SMOKE
 * dataMode with an operation. Values arriving on updateStepEvent are copied back into the fields.
 * The step buttons send only the step, the sliders send the full set, and save and set-default
 * send it with their own operation.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brimelix.CustomWidget.Zbar
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.Utils.FunctionHelper
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.Opeations
import com.brimelix.gt7connect.ViewModel.dataMode

class FragmentOffSmoke : Fragment() {

    /**
     * Set in onCreate from the activity's ViewModel store, so every handler that sends or observes
     * needs onCreate to have run first.
     */
    private lateinit var modeModel: ModeModel
    /**
     * StepDown and StepUp keep this between 1 and 24.
     */
    private var step = 1
    /**
     * Raw delay slider value, converted to a period only when sent.
     */
    private var delay = 1
    private var  maxRPM = 1
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                Log.e("SMOKE","Fragment SMOKE Running")
                // vol and period are stored first; only a step value then redraws the labels and
                // sliders.
                it.vol?.let {
                    maxRPM = it
                }
                it.period?.let{
                    delay=it
                }
                it.step?.let {
                    step = it
                    updateUI()
                }
            }
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        Log.e("DEBUG","onCreateView FragmentOffSmoke")
        val view = inflater.inflate(R.layout.fragment_off_smoke, container, false)
        view.findViewById<Zbar>(R.id.seekbar_delay).addZBarListener(delayEvent(view))
        view.findViewById<Zbar>(R.id.seekbar_rpm).addZBarListener(rpmEvent(view))
        view.findViewById<ImageButton>(R.id.bt_decrease).setOnClickListener { StepDown() }
        view.findViewById<ImageButton>(R.id.bt_increase).setOnClickListener { StepUp() }
        view.findViewById<ImageButton>(R.id.bt_save).setOnClickListener { updateStep(Opeations.save) }
        view.findViewById<ImageButton>(R.id.bt_set_default).setOnClickListener { updateStep(Opeations.restore) }
        return view
    }
    /**
     * Neither step button calls updateUI, so the labels do not change here. Only the step is sent,
     * so delay and maxRPM are not part of the message.
     */
    private fun StepDown(){

        if(step > 1){
            step--
            updateStep(Opeations.sendStepOnly)
        }
    }
    private fun StepUp(){
        if(step < 24){
            step++
            updateStep(Opeations.sendStepOnly)
        }
    }

    private fun delayEvent(rootView: View) : Zbar.ZBarListener {
       return object: Zbar.ZBarListener {
            /**
             * Only the local field and the display change here. The value reaches the model only
             * when onValueUpdate calls updateStep.
             */
            override fun onValueChange(value: Int) {
                delay = value
                updateUI()
            }

            override fun onValueUpdate(value: Int) {
                delay = value
                updateStep()
            }

        }
    }
    private fun rpmEvent(rootView: View) : Zbar.ZBarListener{
        return object: Zbar.ZBarListener {
            /**
             * Same split as the delay slider: this redraws only, and onValueUpdate below also
             * sends.
             */
            override fun onValueChange(value: Int) {
                maxRPM = value
                updateUI()
            }

            override fun onValueUpdate(value: Int) {
               maxRPM = value
                updateStep()
            }

        }
    }
    /**
     * Rewrites both labels and both sliders from the fields. It uses requireView, which throws if
     * the view is not created yet or has been destroyed.
     */
    private fun updateUI(){
        requireView().findViewById<TextView>(R.id.tv_smoke_delay).setText(delay.toString() +"%")
        requireView().findViewById<TextView>(R.id.tv_smoke_rpm).setText(maxRPM.toString() +"%")
        requireView().findViewById<Zbar>(R.id.seekbar_rpm).value = maxRPM
        requireView().findViewById<Zbar>(R.id.seekbar_delay).value = delay
    }
    private fun updateStep(ops: Opeations = Opeations.default){

        // Delay slider (0..99) is sent as a period between 50 and 200
        val period = FunctionHelper.map(delay,0,99,50,200);
        Log.e("DEBUG","delay "+ delay + " period " + period)
        // maxRPM goes in the slot that Ramble fills with vol, matching the observer above, which
        // reads vol back into maxRPM. The duty slot is always 0 for smoke.
        val dataMode = dataMode(MODE.MODE_SMOKE,step,period,maxRPM,0,ops)
        modeModel.setStepChange(dataMode)

    }
}
