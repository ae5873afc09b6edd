/*
 * Shows a lock switch that can be turned off freely but turned on only after biometric
 * authentication. The activity-scoped ModeModel drives the switch: a step of 1 or more from
 * updateStepEvent clears isToggle, and 0 sets it. Local actions send the matching encoding with
 * MODE_LOCK through setStepChange. Clearing the switch sends 1, and a successful biometric prompt
 * sets it and sends 0.
 */
package com.brimelix.gt7connect.Fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.brimelix.customswitch.CustomSwitch
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.Utils.BiometricPromptUtils
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.dataMode

class FragmentLock : Fragment() {
    private lateinit var modeModel: ModeModel
    private lateinit var biometricPrompt: BiometricPrompt
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            modeModel = ViewModelProviders.of(it).get(ModeModel::class.java)
            modeModel.updateStepEvent.observe(this) {
                // Inverted mapping: step 1 or more turns the switch off and 0 turns it on, the
                // same pairing updateStep uses when sending.
                it.step?.let { n -> IntToBoolean(n).apply {
                    view?.findViewById<CustomSwitch>(R.id.lock_switch)?.isToggle = !this
                } }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_lock, container, false)
        // The switch is read at click time. If it reads on, it is cleared at once and 1 is sent;
        // otherwise it stays off until authentication succeeds.
        view.findViewById<CustomSwitch>(R.id.lock_switch).setOnClickListener {
            Log.e(TAG,"Toggle: "+view.findViewById<CustomSwitch>(R.id.lock_switch).isToggle)
            if (view?.findViewById<CustomSwitch>(R.id.lock_switch)?.isToggle == true){
                view?.findViewById<CustomSwitch>(R.id.lock_switch)?.isToggle = false
                updateStep(true)
            }
            else{
                // A new prompt is built on every tap, and its callback passes the result to
                // unlock. The cast needs the host activity to be an AppCompatActivity.
                biometricPrompt = BiometricPromptUtils.createBiometricPrompt(activity as AppCompatActivity) {
                    unlock(it)
                }
                val promptInfo = BiometricPromptUtils.createPromptInfo(activity as AppCompatActivity)
                biometricPrompt.authenticate(promptInfo)
            }


        }



        return view
    }
    /**
     * The result is not inspected; reaching this method sets the switch on and sends step 0.
     */
    private fun unlock(authResult: BiometricPrompt.AuthenticationResult) {
        view?.findViewById<CustomSwitch>(R.id.lock_switch)?.isToggle = true
        updateStep(false)
    }
    companion object{
        private const val TAG ="FragmentLock"
    }
    private fun updateStep(step:Boolean){
        val datamode = dataMode(MODE.MODE_LOCK,booleanToInt(step),0,0,0)
        modeModel.setStepChange(datamode)
    }

    /**
     * Any value of 1 or more counts as true, so 2 also reads true, while 0 and negatives read
     * false.
     */
    private fun IntToBoolean(b:Int):Boolean {
        return b >= 1
    }
    private fun booleanToInt(b:Boolean):Int{
        return if (b) 1 else 0
    }
}
