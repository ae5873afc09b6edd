/*
 * Runs the main screen of a Bluetooth LE controller app: it asks for Bluetooth and location
 * permissions, then links a BlinkyViewModel connection to the UI through LiveData observers. Bytes
 * from the device go through DataDecode into dataManager, which switches the mode fragment,
 * updates the two-digit step display, the progress arc, the brightness and the firmware text. User
 * actions on the circle menu, the floating menu and the ModeModel LiveData are encoded with
 * DataEncode and sent only while connectionStatus is Online; otherwise an alert dialog is shown.
 * The observers exist only after LiveDataInit, which runs once the permissions are granted, either
 * in onCreate or in the permission callback.
 */
package com.brimelix.gt7connect

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.brimelix.CustomBLE.model.BlinkyViewModel
import com.brimelix.CustomBLE.utils.Utils
import com.brimelix.gt7connect.Fragment.DialogAlertView
import com.brimelix.gt7connect.Fragment.DialogConfirmation
import com.brimelix.gt7connect.Fragment.DialogLangSelect
import com.brimelix.gt7connect.Fragment.DialogScanner
import com.brimelix.gt7connect.Fragment.DialogSetting
import com.brimelix.gt7connect.Fragment.DialogWatingScreen
import com.brimelix.gt7connect.Fragment.FragmentAI
import com.brimelix.gt7connect.Fragment.FragmentEco
import com.brimelix.gt7connect.Fragment.FragmentFreeze
import com.brimelix.gt7connect.Fragment.FragmentLock
import com.brimelix.gt7connect.Fragment.FragmentNormal
import com.brimelix.gt7connect.Fragment.FragmentOffSmoke
import com.brimelix.gt7connect.Fragment.FragmentRamble
import com.brimelix.gt7connect.Fragment.FragmentSport
import com.brimelix.gt7connect.Fragment.InfoDialog
import com.brimelix.gt7connect.Utils.LocaleHelper
import com.brimelix.gt7connect.Utils.StatusBar
import com.brimelix.gt7connect.View.ArcCircularProgressBar
import com.brimelix.gt7connect.View.CircleMenu
import com.brimelix.gt7connect.View.Custom_FAB
import com.brimelix.gt7connect.ViewModel.DataDecode
import com.brimelix.gt7connect.ViewModel.DataEncode
import com.brimelix.gt7connect.ViewModel.DeviceEvent
import com.brimelix.gt7connect.ViewModel.DeviceStatus
import com.brimelix.gt7connect.ViewModel.MODE
import com.brimelix.gt7connect.ViewModel.MainActivitySingleLiveEventViewModel
import com.brimelix.gt7connect.ViewModel.ModeModel
import com.brimelix.gt7connect.ViewModel.SharedPref
import com.brimelix.gt7connect.ViewModel.dataMode

import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.livedata.state.ConnectionState

/**
 * Acts as the listener for both the circular mode menu and the floating action menu, so all taps
 * arrive at onCircleItemClick or onMenuClick.
 */
class MainActivity : AppCompatActivity(), CircleMenu.OnItemClickListener, Custom_FAB.OnItemClickListener {

    companion object {
        private const val TAG = "MAIN Activity"
        /**
         * Request code passed to requestPermissions; onRequestPermissionsResult acts only on
         * results that carry this code.
         */
        private const val REQUEST_ACCESS_FINE_LOCATION = 1022
    }


    /**
     * Stays null until LiveDataInit runs, so the calls that use ?. on it do nothing before the
     * permissions are granted.
     */
    private var BlinkyPeripheral :BlinkyViewModel? = null
    private var mainEventViewModel : MainActivitySingleLiveEventViewModel? = null
    /**
     * Set only in LiveDataInit; the observers and device events that read it run only after that
     * call.
     */
    private lateinit var eventStepModel : ModeModel
    /**
     * Digit images indexed by step digit: tens use slots from 0 upward, units use slots from 10
     * upward (see UpdateDigit).
     */
    private lateinit var Digit : TypedArray
    private lateinit var decorView: View
    private val REQUEST_MAIN:Int = 11

    private var dialogWating: DialogWatingScreen? = null

    /**
     * Changed only by the connection state observer; every send path checks it for Online before
     * writing to the device.
     */
    private var connectionStatus : DeviceStatus = DeviceStatus.Offline
    private val fragmentManager = supportFragmentManager

    /**
     * Set when the user picks a device to connect to, and cleared by the READY handler once the
     * confirmation request has been sent, so the request goes out once per connect.
     */
    private var requestConfirmation = false
    /**
     * Puts the immersive flags back whenever the window regains focus, for example after a dialog
     * closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            decorView.systemUiVisibility = hideSystemBars()
        }
    }

    @SuppressLint("WrongThread")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)



        StatusBar(this)

        // The permission request is asynchronous, so the isBLEPermissionsGranted check below sees
        // only permissions granted earlier; a first grant is handled in
        // onRequestPermissionsResult.
        onGrantLocationPermissionClicked()

        decorView = window.decorView
        // Visibility 0 means no system UI flags are set, which happens when the bars reappear; the
        // listener hides them again.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility == 0) {
                decorView.systemUiVisibility = hideSystemBars()
            }
        }


        val screen = resources.configuration
        // Logs the screen size in dp and the height/width ratio, for example 800/400 gives 2.0.
        Log.e(TAG,"W: ${screen.screenWidthDp}, H: ${screen.screenHeightDp} RATIO: ${screen.screenHeightDp/screen.screenWidthDp.toFloat()}")

        // LiveDataInit must come before the stored-device check, because that check works through
        // BlinkyPeripheral, which LiveDataInit creates.
        if(isBLEPermissionsGranted(this)) {LiveDataInit()}

        // SharedPref must be initialised before retriveDevice is read on the next line.
        SharedPref.init(applicationContext)
        val mStoreDevice = SharedPref.retriveDevice

        // A device saved after an earlier confirmation is reconnected at startup; without
        // permissions BlinkyPeripheral is null and this is skipped.
        if(mStoreDevice != null){
            BlinkyPeripheral?.let {
                it.setPeripheral(mStoreDevice)
            }
            BlinkyPeripheral?.let {
                it.reconnect()
            }
        }

        findViewById<CircleMenu>(R.id.circle_menu).setOnItemClickListener(this)

        // Spins the circle menu in from two full turns back (-720 degrees) while it grows from
        // zero to full size, over 1500 ms.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(findViewById(R.id.circle_menu), "rotation", -720f, 0f),
            ObjectAnimator.ofFloat(findViewById(R.id.circle_menu), "scaleX", 0f, 1f),
            ObjectAnimator.ofFloat(findViewById(R.id.circle_menu), "scaleY", 0f, 1f)
        )
        animatorSet.duration = 1500
        animatorSet.start()


        // Holds the digit image array for the whole activity, and UpdateDigit reads from it on
        // every step change.
        Digit = resources.obtainTypedArray(R.array.digit_images)

        findViewById<Custom_FAB>(R.id.fab).setOnMenuClickListener(this)

        // Shows the AI mode layout locally at startup, before the device reports its own mode
        // through MODE_Update.
        ModeSelected(MODE.MODE_AI)


    }

    /**
     * Creates the view models and attaches every observer to this activity's lifecycle; it is
     * called from onCreate or from the permission callback, and BlinkyPeripheral being non-null
     * afterwards marks it as done.
     */
    private fun LiveDataInit(){

        mainEventViewModel = ViewModelProviders.of(this)[MainActivitySingleLiveEventViewModel::class.java]

        BlinkyPeripheral = ViewModelProvider(this)[BlinkyViewModel::class.java]
        // Maps link state changes onto the FAB indicator and connectionStatus; only DISCONNECTED
        // pushes the status to mainEventViewModel, while the online status is pushed later when
        // the device confirms.
        BlinkyPeripheral!!.connectionState.observe(this) { state ->
            when  (state.state) {
                ConnectionState.State.CONNECTING -> { Log.e("BLE", "CONNECTING")}
                ConnectionState.State.INITIALIZING -> {Log.e("BLE", "INITIALIZING")}
                ConnectionState.State.READY -> {
                    Log.e("BLE", "READY")
                    findViewById<Custom_FAB>(R.id.fab).connectionState = true
                    connectionStatus = DeviceStatus.Online
                    // Sends the confirmation request only after the link is READY, since writes
                    // made before that point would have no ready connection to go through.
                    if(requestConfirmation) {BlinkyPeripheral!!.sendData(DataEncode.requestConfirmation()); requestConfirmation = false}
                }
                ConnectionState.State.DISCONNECTING -> {Log.e("BLE", "DISCONNECTING")}
                ConnectionState.State.DISCONNECTED -> {
                    findViewById<Custom_FAB>(R.id.fab).connectionState = false
                    connectionStatus = DeviceStatus.Offline
                    Log.e("BLE", "DISCONNECTED")
                    mainEventViewModel?.setDeviceActive(connectionStatus)
                }
            }
        }




        // All incoming device data goes through dataManager.
        BlinkyPeripheral!!.buttonState.observe(this, dataManager())
        eventStepModel = ViewModelProviders.of(this)[ModeModel::class.java]
        // The three ModeModel streams carry user changes that are forwarded to the device by the
        // handlers below.
        eventStepModel.StepChange.observe(this,StepChangeEvent())
        eventStepModel.LaunchStart.observe(this,LaunchStartEvent())
        eventStepModel.Brightness.observe(this,BrightnessEvent())
    }

    //============================================================
    // DEVICE MESSAGE MODULE
    //============================================================

    private fun dataManager(): (Data) ->Unit = {
        DataDecode.Decode(it)?.let { pkg ->
            when (pkg.event) {
                // The device has confirmed the pairing: the device is stored for reconnecting at
                // the next launch, and the view model is told to show the status and enable the
                // confirm dialog. Nothing happens if BlinkyPeripheral has no device.
                DeviceEvent.Confirmation ->{
                    BlinkyPeripheral!!.device?.let {device->
                        SharedPref.setRetriveDevice(device)
                        mainEventViewModel?.setDeviceActive(connectionStatus)
                        mainEventViewModel?.setConfirmDialogEnable(true)
                    }
                }
                // Shows the confirmation dialog and closes the waiting dialog that onMenuClick
                // opened when the connection started.
                DeviceEvent.Confirmation_ACK ->{
                    DialogConfirmation().show(supportFragmentManager,"custom dialog")
                    if (dialogWating != null) { dialogWating!!.dismiss() }
                }
                // ModeSelected commits a fragment replace asynchronously;
                // executePendingTransactions runs it at once, so the new mode's fragment is in
                // place before the step is pushed into eventStepModel and the digits are drawn.
                DeviceEvent.MODE_Update ->{
                    pkg.mode?.modeID?.let { ModeSelected(it) }
                    supportFragmentManager.executePendingTransactions()
                    // The menu highlight uses the MODE ordinal as an item index, so the enum order
                    // must match the order of the menu items.
                    pkg.mode?.modeID?.let {findViewById<CircleMenu>(R.id.circle_menu).setActive(it.ordinal)}
                    pkg.mode?.let { eventStepModel.updateStep(it)}
                    pkg.mode?.step?.let { UpdateDigit(it , pkg.mode!!.modeID!!) }
                }
                DeviceEvent.Update_progress ->{
                    // The payload string is parsed with toFloat, so it must hold a number.
                    findViewById<ArcCircularProgressBar>(R.id.pg_bar).value = pkg.string!!.toFloat()
                }
                DeviceEvent.LaunchStart ->{
                    // Kotlin's String?.toBoolean gives true only for "true" in any letter case;
                    // null or any other text gives false.
                    eventStepModel.LaunchStartStatus(pkg.string.toBoolean())
                }
                DeviceEvent.Brightness ->{
                    println(pkg.string)
                    // Turns the device's 0..255 brightness into a rounded percentage, for example
                    // 128 * 100 / 255 = 50.2, which rint makes 50, and 255 gives 100; a missing
                    // value counts as 0.
                    eventStepModel.setBrightnessStatus(Math.rint((pkg.string?.toInt() ?: 0) *100.00/255.00).toInt())
                }
                DeviceEvent.Version ->{
                    // The text goes to the view model, which can update an info dialog that opened
                    // earlier with a placeholder firmware text.
                    mainEventViewModel?.setFwVersionName("Firmware Version : "+ pkg.string)
                }
                else ->{}
            }
        }
    }

    //============================================================
    // UI MODULE
    //============================================================
    private fun UpdateDigit(step:Int ,mode:MODE){
        // Splits the step into two digit images: step 37 uses index 3 for the left image and 7 +
        // 10 = 17 for the right image. getResourceId returns -1 when there is no resource at the
        // index, so the two images stay valid only for steps from 0 to 99.
        when (mode){
            MODE.MODE_LOCK -> {
                findViewById<ImageView>(R.id.digit_left).setImageResource(Digit.getResourceId(step / 10, -1))
                findViewById<ImageView>(R.id.digit_right).setImageResource(Digit.getResourceId(step % 10 + 10, -1))
            }
            else -> {
                findViewById<ImageView>(R.id.digit_left).setImageResource(Digit.getResourceId(step / 10, -1))
                findViewById<ImageView>(R.id.digit_right).setImageResource(Digit.getResourceId(step % 10 + 10, -1))
            }
        }
    }



    /**
     * Handles step changes made by the user: while online the step is sent and the digits are
     * drawn at once; offline, nothing is sent and the alert dialog is shown. The non-null
     * assertion means every dataMode with a step must also carry a modeID.
     */
    private fun StepChangeEvent(): (dataMode) -> Unit = {
        if(connectionStatus == DeviceStatus.Online)
        {
            BlinkyPeripheral!!.sendData(DataEncode.setStep(it))
            it.step?.let { step -> UpdateDigit(step,it.modeID!!) }
        }
        else{
            DialogAlertView().show(this.supportFragmentManager,"DialogAlertView")
        }

    }

    /**
     * Forwards the launch-start switch only while online, otherwise shows the alert dialog.
     */
    private fun LaunchStartEvent(): (Boolean) -> Unit = {
        if(connectionStatus == DeviceStatus.Online)
        {
            BlinkyPeripheral!!.sendData(DataEncode.setLaunchStart(it))
        }
        else{
            DialogAlertView().show(this.supportFragmentManager,"DialogAlertView")
        }
    }

    /**
     * Brightness changes from the UI pass false as the ops flag; the settings menu path passes
     * true with the value 0.
     */
    private fun BrightnessEvent(): (Int) -> Unit = {
        if(connectionStatus == DeviceStatus.Online)
        {
            BrightnessSetting(false,it)
        }
        else{
            DialogAlertView().show(this.supportFragmentManager,"DialogAlertView")
        }
    }

    /**
     * Common send path for both brightness callers; it checks the online state again so the
     * settings menu path is covered too.
     */
    private fun BrightnessSetting(ops: Boolean,value: Int){
        if(connectionStatus == DeviceStatus.Online)
        {
            BlinkyPeripheral!!.sendData(DataEncode.setBrightness(ops, value))
        }
        else{
            DialogAlertView().show(this.supportFragmentManager,"DialogAlertView")
        }
    }

    //============================================================
    // UI MENU MODULE
    //============================================================
    override fun onCircleItemClick(view: View?) {
        // Each branch compares the tapped view against the view looked up by id. The mode ordinal
        // is sent as the wire value only while online, but the local mode screen always changes,
        // so offline taps change the UI only.
        when (view) {
            findViewById<ImageView>(R.id.menu_ai) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_AI.ordinal))}
                ModeSelected(MODE.MODE_AI)
            }
            findViewById<ImageView>(R.id.menu_sport) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_SPORT.ordinal))}
                ModeSelected(MODE.MODE_SPORT)
            }
            findViewById<ImageView>(R.id.menu_eco) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_ECO.ordinal))}
                ModeSelected(MODE.MODE_ECO)
            }
            findViewById<ImageView>(R.id.menu_normal) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_NORMAL.ordinal))}
                ModeSelected(MODE.MODE_NORMAL)
            }
            findViewById<ImageView>(R.id.menu_antitheft) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_LOCK.ordinal))}
                ModeSelected(MODE.MODE_LOCK)
            }
            findViewById<ImageView>(R.id.menu_off_smoke) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_SMOKE.ordinal))}
                ModeSelected(MODE.MODE_SMOKE)
            }
            findViewById<ImageView>(R.id.menu_ramble) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_RAMBLE.ordinal))}
                ModeSelected(MODE.MODE_RAMBLE)
            }
            findViewById<ImageView>(R.id.menu_freez) -> {
                if(connectionStatus == DeviceStatus.Online){BlinkyPeripheral!!.sendData(DataEncode.setMode(MODE.MODE_FREEZ.ordinal))}
                ModeSelected(MODE.MODE_FREEZ)
            }
        }
    }

    /**
     * Swaps the mode fragment, title and display panel. If the fragment tagged for the mode is
     * already visible it returns early, so repeated taps or repeated device updates do not rebuild
     * it or replay the fade. AI mode shows ai_display and hides the digits; every other mode does
     * the opposite.
     */
    private fun ModeSelected(mode: MODE) {
        Log.e(TAG,mode.toString())
        when (mode){
            MODE.MODE_LOCK -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_LOCK")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_LOCK_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                // The tag given here must match the string that findFragmentByTag checks at the
                // top of the branch, or the early return stops working; the same holds in each
                // branch.
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentLock(), "MODE_LOCK").commit()
            }
            MODE.MODE_AI -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_AI")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_AI_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.GONE
                findViewById<ImageView>(R.id.ai_display).visibility = View.VISIBLE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentAI(), "MODE_AI").commit()
            }
            MODE.MODE_SPORT -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_SPORT")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_SPORT_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentSport(), "MODE_SPORT").commit()
            }
            MODE.MODE_ECO -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_ECO")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_ECO_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentEco(), "MODE_ECO").commit()
            }
            MODE.MODE_NORMAL -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_NORMAL")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                this.findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_NORMAL_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentNormal(), "MODE_NORMAL").commit()
            }
            MODE.MODE_SMOKE -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_SMOKE")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_LIMITSMOKE_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentOffSmoke(), "MODE_SMOKE").commit()
            }
            MODE.MODE_RAMBLE -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_RAMBLE")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_RAMBLE_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentRamble(), "MODE_RAMBLE").commit()
            }
            MODE.MODE_FREEZ -> {
                val fragment = supportFragmentManager.findFragmentByTag("MODE_FREEZ")
                if (fragment != null && fragment.isVisible) {
                    return
                }
                findViewById<TextView>(R.id.tv_mode).setText(R.string.MODE_FREEZE_TXT)
                findViewById<LinearLayout>(R.id.digit_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ai_display).visibility = View.GONE
                fragmentManager.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).replace(R.id.fragmentContainerView, FragmentFreeze(), "MODE_FREEZ").commit()
            }
        }
    }

    /**
     * Handles taps on the floating menu buttons, again by comparing the tapped view with each
     * button looked up by id.
     */
    override fun onMenuClick(view: View) {
        when (view) {
            findViewById<ImageButton>(R.id.AddDevice) -> {
                if (isBLEPermissionsGranted(this)) {
                    // When the scanner dialog reports a picked device, this connects to it, arms
                    // requestConfirmation for the READY handler and opens the waiting dialog that
                    // Confirmation_ACK later closes.
                    mainEventViewModel!!.Connectdevice.observe(this){
                        BlinkyPeripheral!!.connect(it)
                        requestConfirmation = true
                        dialogWating = DialogWatingScreen()
                        dialogWating!!.show(supportFragmentManager,"custom dialog")
                    }

                    // Disconnecting also clears the stored device, so onCreate will not reconnect
                    // to it at the next launch.
                    mainEventViewModel!!.DeviceDisconnect.observe(this){
                        BlinkyPeripheral!!.disconnect()
                        SharedPref.clearRetriveDevice()
                    }
                    // Publishes the current link state before the scanner opens, so the dialog can
                    // show whether a device is connected.
                    mainEventViewModel?.setDeviceActive(connectionStatus)
                    DialogScanner().show(supportFragmentManager,"custom dialog")
                } else {
                    Toast.makeText(this,"Permission denied", Toast.LENGTH_SHORT).show()
                }
            }
            findViewById<ImageButton>(R.id.language) -> {
                DialogLangSelect().show(supportFragmentManager,"SelectLanguage")
            }
            findViewById<ImageButton>(R.id.fab_setting)->{
                DialogSetting().show(supportFragmentManager,"DialogSetting")
                // Sends the brightness request with ops set to true and value 0 alongside opening
                // the settings dialog; this is dropped with an alert if offline.
                BrightnessSetting(true,0)
            }
            findViewById<ImageButton>(R.id.about)->{
                // Requests the firmware version; the reply comes back through dataManager as a
                // Version event, after the dialog below has opened with its placeholder text. The
                // ?. skips the request before LiveDataInit has run.
                BlinkyPeripheral?.sendData(DataEncode.getVersion())
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                val version = pInfo.versionName
                val app_version = "App Version : "+version
                InfoDialog.newInstance(app_version, "Firmware Version : null").show(supportFragmentManager,"custom dialog")
            }
        }
    }
    //============================================================
    // Permission MODULE
    //============================================================

    override fun attachBaseContext(base: Context) {
        // Wraps the base context through LocaleHelper before the activity builds any resources, so
        // strings come from the language picked in DialogLangSelect.
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    fun onGrantLocationPermissionClicked() {
        // Android 12 and later need the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions;
        // older versions need only fine location. Both requests use the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Utils.markLocationPermissionRequested(this)
            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_ACCESS_FINE_LOCATION)
            Log.e("DEBUG",Build.VERSION.SDK_INT.toString())
        } else {
            Utils.markLocationPermissionRequested(this)
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_ACCESS_FINE_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers no results
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION && grantResults.isNotEmpty()) {
            // Only the first result is checked; on Android 12 and later that is BLUETOOTH_SCAN, so
            // the other entries do not affect this choice.
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    // The null check stops a second LiveDataInit, which would add the same
                    // observers a second time when LiveDataInit already ran in onCreate.
                    if (BlinkyPeripheral == null) {
                        LiveDataInit()
                        // onCreate could not reconnect the stored device before this grant
                        SharedPref.retriveDevice?.let { BlinkyPeripheral!!.setPeripheral(it); BlinkyPeripheral!!.reconnect() }
                    }
                    Log.e("GRANT","PERMISSION_GRANTED")
                }
                PackageManager.PERMISSION_DENIED ->{
                    Log.e("GRANT","PERMISSION_DENIED")
                }
            }
        }
    }

    /**
     * On Android 12 and later, both Bluetooth permissions are required and location is not
     * checked; on older versions fine location alone decides the result.
     */
    fun isBLEPermissionsGranted(context: Context): Boolean {
        val result: Boolean
        result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            !(ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
        } else {
            !(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        }
        return result
    }
    //============================================================
    // UI auto hide
    //============================================================

    private fun hideSystemBars(): Int {
        // Immersive sticky mode hides the navigation bar and lays the content out under the system
        // bars; the bars come back briefly when the user swipes and then hide again.
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }
}
