/*
 * Screen for the sport mode, which has only a step from 1 to 24 and a curve that pictures it. The
 * step buttons change the step, redraw the curve and send a MODE_SPORT dataMode to the
 * activity-scoped ModeModel, with the period, vol and duty slots set to 0. Steps arriving through
 * updateStepEvent are stored and redrawn the same way.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.View.BezzierCurve
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.dataMode

class FragmentSport : Fragment() {
    private var datastep: dataMode? = null
    private lateinit var modeModel: ModeModel
    private var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                Log.e("SPORT","Fragment Sport Running")
                it.step?.let {
                    step = it
                }
                // The curve is redrawn on every event, even one without a step, using the step
                // already held.
                UpdateGraph()
            }
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_sport, container, false)
        view.findViewById<ImageButton>(R.id.bt_decrease).setOnClickListener { StepDown() }
        view.findViewById<ImageButton>(R.id.bt_increase).setOnClickListener { StepUp() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    private fun StepDown(){

        // The curve is redrawn before sending, so the graph updates locally whatever the model
        // does with the step.
        if(step > 1){
            step--
            UpdateGraph()
            updateStep()
        }
    }
    private fun StepUp(){
        if(step < 24){
            step++
            UpdateGraph()
            updateStep()
        }
    }
    private fun updateStep(){
        val dataMode = dataMode(MODE.MODE_SPORT,step,0,0,0)
        modeModel.setStepChange(dataMode)
    }
    // Second control point of the curve follows the step (1..24)
    private fun UpdateGraph(){
        requireView().findViewById<BezzierCurve>(R.id.graph_sport).ctrl1 = 0f
        // Example: step 1 gives 1 - 1/24 ≈ 0.958, step 12 gives 0.5 and step 24 gives 0. The 24f
        // forces float division, which integer division would truncate to 1 or 0.
        requireView().findViewById<BezzierCurve>(R.id.graph_sport).ctrl2 = 1- step/24f

    }

}
