/*
 * Lists scanned Bluetooth devices in a RecyclerView, driven by a DevicesLiveData observed for the
 * lifetime of the given owner. Each emission is filtered against the name set through
 * FilterMyDevice and diffed against the current list with DiffUtil. The diff is dispatched to the
 * adapter, so rows update individually instead of the whole list reloading. Rows show the name,
 * RSSI text and a four-level signal icon, and a tap hands the device at that position to the
 * registered OnItemClickListener.
 */
package com.brimelix.gt7connect.Adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.brimelix.CustomBLE.adapter.DeviceDiffCallback
import com.brimelix.CustomBLE.adapter.DiscoveredBluetoothDevice
import com.brimelix.CustomBLE.model.DevicesLiveData
import com.brimelix.gt7connect.R

class DevicesAdapter(
    private val viewLifecycleOwner: LifecycleOwner,
    private  val devicesLiveData: DevicesLiveData
) : RecyclerView.Adapter<DevicesAdapter.ViewHolder>() {


    /**
     * Current list shown; null until the first emission and again whenever the LiveData emits
     * null, in which case getItemCount reports 0.
     */
    private var devices: List<DiscoveredBluetoothDevice?>? = null
    private var myDeviceName: String? = null
    private var Updatedevices: List<DiscoveredBluetoothDevice>? = null
    private var onItemClickListener: OnItemClickListener? = null

    init {
        // Ids come from each device's hashCode in getItemId, so equal devices keep the same id
        // across updates.
        setHasStableIds(true)

        // Keep the list in sync with the scan results, leaving out the own device
        devicesLiveData.observe(viewLifecycleOwner) {

            // Stays null when the LiveData value is null, which makes the diff remove every row.
            var newDevices: MutableList<DiscoveredBluetoothDevice?>?=null
            if(it!=null){
            newDevices = it.filter { device -> device?.name!=myDeviceName}.toMutableList()

            }
            // detectMoves is false, so a device that changes position is reported as a removal
            // plus an insertion.
            val result = DiffUtil.calculateDiff(DeviceDiffCallback(devices, newDevices), false)
            // devices must be replaced before dispatching, because the resulting notifications
            // make the RecyclerView read it back through getItemCount and onBindViewHolder.
            devices = newDevices
            result.dispatchUpdatesTo(this)

        }
    }

    fun FilterMyDevice(name: String?) {
        println("$name")
        // Only stored; the filter applies from the next LiveData emission, not to rows already
        // shown.
        myDeviceName = name
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
          holder.bind(devices!![position]!!) }

    override fun getItemId(position: Int): Long {
        return devices!![position].hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return if (devices!=null) devices!!.size else 0
    }

    val isEmpty: Boolean
        get() = itemCount == 0

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(device: DiscoveredBluetoothDevice)
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(result: DiscoveredBluetoothDevice) {

            val list_device_name = view.findViewById<TextView>(R.id.device_name)

            list_device_name.text = result.device.name ?: "Unnamed"

            val txtRssi = view.findViewById<TextView>(R.id.signal_strength)
            txtRssi.text = "${result.rssi} dBm"
            val imgRssi = view.findViewById<ImageView>(R.id.imgv_rssi)
            imgRssi.setImageResource(rssiIcon(result.rssi))

            val cv = view.findViewById<ConstraintLayout>(R.id.device_container)
            cv.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or rebound, so the
                // click is dropped then; the device is looked up at click time rather than
                // captured at bind time.
                if (onItemClickListener==null || adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickListener!!.onItemClick(devices!![adapterPosition]!!)
             }
        }
    }

    fun rssiIcon(rssi: Int): Int {
        // Shifts dBm onto a positive scale: -65 dBm gives 35 and icon 1, -55 gives 45 and icon 2,
        // -40 gives 60 and icon 3, -25 gives 75 and icon 4.
        val rssi_alt = 100 + rssi

        return when {
            rssi_alt < 40 -> R.drawable.ic_rssi_1
            rssi_alt < 50 -> R.drawable.ic_rssi_2
            rssi_alt < 70 -> R.drawable.ic_rssi_3
            else -> R.drawable.ic_rssi_4
        }
    }

    companion object {
        private const val TAG = "DevicesAdapter"
    }
}
