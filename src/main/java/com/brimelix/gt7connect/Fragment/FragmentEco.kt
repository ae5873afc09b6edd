/*
 * Shows an eco-mode step control with decrease and increase buttons and an anti-slip toggle. The
 * step is shared through the activity-scoped ModeModel. onCreate observes updateStepEvent to pick
 * up the current step. The buttons change the step locally and send a dataMode tagged MODE_ECO
 * through setStepChange. The anti-slip state lives only in SharedPref under "antislipEna" and is
 * mirrored in the button's selected state and a status label.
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
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.ViewModel.DeviceStatus
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.SharedPref
import com.brimelix.gt7connect.ViewModel.dataMode

class FragmentEco : Fragment() {
    /**
     * Fetched with the activity as owner in onCreate, so it is shared with other fragments of that
     * activity and must exist before any button is pressed.
     */
    private lateinit var modeModel: ModeModel
    /**
     * Local copy of the eco step, starting at 0 until the observer delivers a value. The buttons
     * keep their changes within 1..24, but the observer may set any value.
     */
    private var step = 0
    private var connectionStatus = DeviceStatus.Offline
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                Log.e("ECO","Fragment ECO Running")
                // An event with a null step leaves the current value unchanged.
                it.step?.let { n -> step = n }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_eco, container, false)
        view.findViewById<ImageButton>(R.id.bt_decrease).setOnClickListener { StepDown() }
        view.findViewById<ImageButton>(R.id.bt_increase).setOnClickListener { StepUp() }
        view.findViewById<ImageButton>(R.id.bt_anti_slip).setOnClickListener { button -> Antislip(button,view) }
        // Restores the saved anti-slip state, defaulting to off when it was never written, so the
        // label below starts in agreement with it.
        view.findViewById<ImageButton>(R.id.bt_anti_slip).isSelected = SharedPref.read("antislipEna",false)
        if (view.findViewById<ImageButton>(R.id.bt_anti_slip).isSelected){
            view.findViewById<TextView>(R.id.anti_slip_status).setText(R.string.ON)
        }else{
            view.findViewById<TextView>(R.id.anti_slip_status).setText(R.string.OFF)
        }
        return view
    }

    /**
     * Flips the button's selected state, sets the label to match and saves the new state. Here
     * view is the fragment root, used to find the label.
     */
    private fun Antislip(button: View, view: View) {
        if (button.isSelected){
            button.isSelected = false
            view.findViewById<TextView>(R.id.anti_slip_status).setText(R.string.OFF)
            SharedPref.write("antislipEna",button.isSelected)
        }else {
            button.isSelected = true
            view.findViewById<TextView>(R.id.anti_slip_status).setText(R.string.ON)
            SharedPref.write("antislipEna",button.isSelected)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

   private fun StepDown(){
       // Only lowers while above 1, so the smallest step sent is 1. At step 2 a press sends 1; at
       // step 1 nothing is sent.
       if (step > 1) {
           step = step.dec()
           // The last three fields are always 0 for eco mode in this fragment.
           val datamode = dataMode(MODE.MODE_ECO,step,0,0,0)
           modeModel.setStepChange(datamode)
       }
   }

    private fun StepUp(){
        // Upper limit is 24: at step 23 a press sends 24, and at 24 nothing is sent.
        if (step < 24) {
            step = step.inc()
            val datamode = dataMode(MODE.MODE_ECO,step,0,0,0)
            modeModel.setStepChange(datamode)
        }
    }




}
