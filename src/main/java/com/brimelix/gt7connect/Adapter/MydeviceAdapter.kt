/*
 * Shows a list of Bluetooth devices in the same row layout as the scan list, with a connection
 * label in place of the signal strength. The status flag is set once at construction and applies
 * to every row. A tap on any row calls onItemClickDisconnect without saying which device was
 * tapped.
 */
package com.brimelix.gt7connect.Adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.brimelix.gt7connect.R

import java.util.ArrayList

class MydeviceAdapter(private val data: ArrayList<BluetoothDevice>,private val status: Boolean) : RecyclerView.Adapter<MydeviceAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.dataBind(data[position])
    }

    override fun getItemCount(): Int = data.size

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClickDisconnect()
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun dataBind(device: BluetoothDevice) {
            view.findViewById<TextView>(R.id.device_name).text = device.name
            // Hides the RSSI icon; the signal_strength text is reused to show the status.
            view.findViewById<ImageView>(R.id.imgv_rssi).visibility = View.GONE
            view.findViewById<TextView>(R.id.signal_strength).text = if(status)  "CONNECTED" else "DISCONNECT"
            // Padding values are raw pixels, 15 above and below the label.
            view.findViewById<TextView>(R.id.signal_strength).setPadding(0,15,0,15)
            view.findViewById<ConstraintLayout>(R.id.device_container).setOnClickListener {
                // A tap before setOnItemClickListener has been called does nothing.
                if (onItemClickListener==null) return@setOnClickListener
                onItemClickListener!!.onItemClickDisconnect()

            }
        }
    }
    }
