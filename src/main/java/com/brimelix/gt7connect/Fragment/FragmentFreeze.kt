/*
 * Controls the freeze-mode step, 0 to 50 shown as a percentage, through a Zbar slider and
 * plus/minus buttons. It also provides a launch-control lock toggle and a help tooltip. Step and
 * launch-start values arrive from observers on the activity-scoped ModeModel and go back through
 * setStepChange and setLaunchStart. updateUI only refreshes the text and slider, while updateStep
 * only sends the value; the slider listener uses one or the other per callback. Views are looked
 * up through the nullable view, so updates arriving while no view exists change the fields but
 * nothing on screen.
 */
package com.brimelix.gt7connect.Fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.brimelix.CustomWidget.Zbar
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.dataMode
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class FragmentFreeze : Fragment(),View.OnClickListener {
    private var step = 0
    private lateinit var modeModel: ModeModel
    /**
     * Local mirror of the launch-control state, flipped by the button and overwritten by every
     * LaunchStartUpdate event.
     */
    private var LaunchStartEnable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                Log.e("SMOKE","Fragment SMOKE Running")
                // Only a non-null step replaces the field and refreshes the text and slider. This
                // refresh does not send the step back to the model.
                it.step?.let { n -> step = n
                    updateUI()}
            }

            modeModel.LaunchStartUpdate.observe(this) {
                LaunchStartEnable = it
                UpdateLaunchStart()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_freeze, container, false)
        // The slider maximum of 50 matches the limit StepUp enforces.
        view.findViewById<Zbar>(R.id.freeze_seekbar_rpm).setValueMax(50)
        view.findViewById<Zbar>(R.id.freeze_seekbar_rpm).addZBarListener(StepEvent())
        view.findViewById<View>(R.id.bt_decrease).setOnClickListener { StepDown() }
        view.findViewById<View>(R.id.bt_increase).setOnClickListener { StepUp() }
        view.findViewById<View>(R.id.bt_launch_control).setOnClickListener { LaunchStart() }
        view.findViewById<View>(R.id.bt_question_mark_launch_control).setOnClickListener(this)
        return view
    }

    private fun StepEvent(): Zbar.ZBarListener {
        return object : Zbar.ZBarListener {
            /**
             * Shows the new value without sending it to the model.
             */
            override fun onValueChange(value: Int) {
                step = value
                updateUI()
            }

            /**
             * Sends the value to the model without refreshing the label or slider.
             */
            override fun onValueUpdate(value: Int) {
                step = value
                updateStep()
            }
        }

    }

    private fun updateUI() {
        view?.findViewById<TextView>(R.id.tv_freeze_step)?.setText("$step%")
        view?.findViewById<Zbar>(R.id.freeze_seekbar_rpm)?.value = step

    }

    private fun StepDown(){
        // Lower bound is 0, and a press at 0 does nothing. The buttons only send the step; the
        // label and slider change only through updateUI, which the observer or slider calls.
        if (step > 0) {
            step = step.dec()
            updateStep()
        }
    }

    private fun StepUp(){
        // At 49 a press sends 50; at 50 nothing is sent.
        if (step < 50) {
            step = step.inc()
            updateStep()
        }
    }

    private fun updateStep(){
        val dataMode = dataMode(MODE.MODE_FREEZ,step,0,0,0)
        modeModel.setStepChange(dataMode)
    }

    private fun LaunchStart(){
        // The flag is flipped and the icon updated before the model is told, so the icon reflects
        // the tap at once.
        LaunchStartEnable = !LaunchStartEnable
        UpdateLaunchStart()
        modeModel.setLaunchStart(LaunchStartEnable)
    }

    private fun UpdateLaunchStart()
    {
        // Closed lock icon while launch start is on, open lock while it is off.
        if(LaunchStartEnable){
            view?.findViewById<ImageView>(R.id.icon_lock)?.setImageResource(R.drawable.ic_lock)
        }else{
            view?.findViewById<ImageView>(R.id.icon_lock)?.setImageResource(R.drawable.ic_lock_open)
        }
    }

    /**
     * Click handler for the question-mark button only. The clicked view p0 is ignored, and the
     * tooltip is anchored above the launch-control button.
     */
    override fun onClick(p0: View?) {
        val tooltip = SimpleTooltip.Builder(context)
           .anchorView(view?.findViewById(R.id.bt_launch_control))
           .gravity(Gravity.TOP)
          .contentView(R.layout.tooltip_launch_control)
           .arrowColor(Color.BLACK)
            .build()
        tooltip.show()
    }






}
