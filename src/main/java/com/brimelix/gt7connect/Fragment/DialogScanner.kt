/*
 * Shows a dialog that lists Bluetooth LE devices found by the fragment-scoped ScannerViewModel,
 * and a second list holding the device saved in SharedPref. Scanning starts each time the scanner
 * state LiveData emits a non-null value and is stopped in onStop or when a device is picked.
 * Clicking a found device stops the scan and passes the device to the activity-scoped
 * MainActivitySingleLiveEventViewModel to connect. The disconnect click on the saved device goes
 * to that same view model.
 */
package com.brimelix.gt7connect.Fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice
import com.brimelix.CustomBLE.model.ScannerStateLiveData
import com.brimelix.CustomBLE.model.ScannerViewModel
import com.brimelix.gt7connect.Adapter.DevicesAdapter
import com.brimelix.gt7connect.Adapter.MydeviceAdapter
import com.brimelix.gt7connect.R
import com.brimelix.gt7connect.ViewModel.MainActivitySingleLiveEventViewModel
import com.brimelix.gt7connect.ViewModel.SharedPref

class DialogScanner : DialogFragment(), DevicesAdapter.OnItemClickListener,
    MydeviceAdapter.OnItemClickListener {
    /**
     * Scoped to the host activity, so connect and disconnect requests reach whatever else observes
     * it there. It is assigned only when activity is non-null in onCreate.
     */
    private lateinit var mainActivityEventViewModel: MainActivitySingleLiveEventViewModel
    /**
     * Scoped to this fragment and created in onViewCreated. Most methods dereference it with !!,
     * so they depend on onViewCreated having run first.
     */
    private var scannerViewModel: ScannerViewModel? = null
    private var isScanning = false
    lateinit var adapter: DevicesAdapter
    lateinit var swipeContainer: SwipeRefreshLayout

    private fun setScanning(scanning: Boolean) {
        isScanning = scanning
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            mainActivityEventViewModel =
                ViewModelProviders.of(it).get(MainActivitySingleLiveEventViewModel::class.java)
            // Each DeviceActive event rebuilds the saved-device list, because MydeviceAdapter
            // reads the online flag only when it is constructed.
            mainActivityEventViewModel.DeviceActive.observe(this) {
                Log.e(TAG, "DeviceActive")
                setupRecyclerView_Mydevice()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Asks the user to turn Bluetooth on only when an adapter exists but bluetoothLeScanner is
        // null, as it is while Bluetooth is off. Devices with no adapter skip the request.
        if (mBluetoothAdapter != null && mBluetoothAdapter.bluetoothLeScanner == null) {
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
        scannerViewModel = ViewModelProvider(this).get(ScannerViewModel::class.java)
        // startScan runs again on every non-null state emission, not just the first one.
        scannerViewModel!!.getScannerState().observe(this) { scannerStateLiveData ->
            if (scannerStateLiveData != null) {
                startBleScan(scannerStateLiveData)
            }
        }
        // This order is required: setupRecyclerView_Mydevice calls FilterMyDevice on the lateinit
        // adapter, which throws if setupRecyclerView has not set it yet.
        setupRecyclerView()
        setupRecyclerView_Mydevice()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_dialog_scanner, container, false)
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.round_corner)

        view.findViewById<Button>(R.id.bt_dialogscanner_ok).setOnClickListener {
            dismiss()
        }
        swipeContainer = view.findViewById(R.id.swipeContainer)
        swipeContainer.setOnRefreshListener {
            scannerViewModel?.refresh()
            // Resets the spinner right away, so it hides without waiting for refreshed results.
            swipeContainer.isRefreshing = false
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Sizes the dialog to 90% of the screen in each direction; for example, 1080×2340 px gives
        // 972×2106.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.9).toInt()
        dialog!!.window?.setLayout(width, height)
    }

    override fun onStop() {
        // Logs the name of the enclosing method, onStop. The scan then stops whenever the dialog
        // stops being visible.
        println(object : Any() {}.javaClass.enclosingMethod!!.name)
        super.onStop()
        stopScan()
    }

    private fun startBleScan(scannerState: ScannerStateLiveData) {
        scannerViewModel?.startScan()
        setScanning(true)
    }

    private fun stopScan() {
        println(object : Any() {}.javaClass.enclosingMethod!!.name)
        scannerViewModel!!.stopScan()
    }

    private fun clear() {
        println(object : Any() {}.javaClass.enclosingMethod!!.name)
        scannerViewModel!!.devices.clear()
        scannerViewModel!!.scannerState.clearRecords()
    }


    private fun setupRecyclerView() {
        // The adapter is bound to the view model's devices collection, so it lists what the
        // scanner puts there.
        adapter = DevicesAdapter(this@DialogScanner, scannerViewModel!!.devices)
        adapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_ListDevice).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_ListDevice).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_ListDevice).isNestedScrollingEnabled = false
        (requireView().findViewById<RecyclerView>(R.id.rv_ListDevice)
            .itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    private fun setupRecyclerView_Mydevice() {
        // Built fresh on each call, this list holds at most one entry: the saved device, if there
        // is one.
        val devicelist = ArrayList<BluetoothDevice>()
        val mydeviceAdapter =
            MydeviceAdapter(devicelist,mainActivityEventViewModel.isDeviceOnline())
        mydeviceAdapter.setOnItemClickListener(this@DialogScanner)
        val device = SharedPref.retriveDevice
        devicelist.clear()
        if (device != null) {
            devicelist.add(device)
        }
        // Passes the saved device's name, or null when nothing is saved, to the scan list adapter.
        adapter.FilterMyDevice(device?.name)
        requireView().findViewById<RecyclerView>(R.id.mydevice_item).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.mydevice_item).adapter = mydeviceAdapter
        mydeviceAdapter.notifyDataSetChanged()
    }

    override fun onItemClickDisconnect() {
        mainActivityEventViewModel.SetDisconectDevice()
    }

    override fun onItemClick(device: DiscoveredBluetoothDevice) {
        // Stops scanning before the connect request is sent.
        stopScan()
        mainActivityEventViewModel.ConnectToThisDevice(device)
    }

    companion object {
        private const val TAG = "DialogScanner"
    }
}
