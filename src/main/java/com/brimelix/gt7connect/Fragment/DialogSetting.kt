/*
 * Shows a brightness dialog whose slider value is displayed as a percentage label. When the user
 * lifts a finger, the percentage is scaled to 0–255 and sent to the activity-scoped ModeModel. In
 * the other direction, BrightnessUpdate events from the model are written back into the slider and
 * the label.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.slider.Slider
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.ViewModel.ModeModel

class DialogSetting : DialogFragment() {
    /**
     * Shared with the host activity, so brightness values pass between this dialog and other users
     * of ModeModel.
     */
    private lateinit var modeModel: ModeModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.BrightnessUpdate.observe(this) {
                // The label is read back from the slider after the write, so the displayed text
                // always matches the slider's own value.
                requireView().findViewById<Slider>(R.id.slider_brightness).value =
                    it!!.toFloat()
                requireView().findViewById<TextView>(R.id.txt_brightness).text = "${
                    requireView().findViewById<Slider>(R.id.slider_brightness).value.toInt()
                }%"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Makes the window background transparent, so only the inflated layout's own background
        // shows.
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = inflater.inflate(R.layout.custom_setting_dialog, container, false)


        // Refreshes the label on every value change, including changes set in code by the
        // BrightnessUpdate observer.
        view.findViewById<Slider>(R.id.slider_brightness).addOnChangeListener(onChangeListener(view))
        view.findViewById<Slider>(R.id.slider_brightness)
            .addOnSliderTouchListener(onSliderTouchListener())

        view.findViewById<Button>(R.id.bt_dim_ok).setOnClickListener {
            dismiss()
        }
        return view
    }

    private fun onSliderTouchListener(): Slider.OnSliderTouchListener {
        return object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                Log.d("onStartTrackingTouch", "" + slider.value)
            }

            /**
             * The model gets one brightness update per gesture, sent on release rather than while
             * dragging.
             */
            override fun onStopTrackingTouch(slider: Slider) {
                Log.d("onStopTrackingTouch", "" + slider.value)
                val percent = slider.value.toInt()
                if (percent in 0..100) {
                    // Scales a percentage to 0–255 and rounds half to even. For example, 50 gives
                    // 127.5, which becomes 128; 100 gives 255; 0 gives 0.
                    modeModel.setBrightness(
                        Math.rint(slider.value * 255.0 / 100.0)
                            .toInt()
                    )
                }
            }
        }
    }

    private fun onChangeListener(view: View): Slider.OnChangeListener {
        return object : Slider.OnChangeListener {
            override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
                view.findViewById<TextView>(R.id.txt_brightness).text = "${slider.value.toInt()}%"
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the width to 85% of the screen and lets the height wrap the content; for example,
        // 1080 px gives 918.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog!!.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        private const val APP_VER = "param1"
        private const val FW_VER = "param2"
    }
}
