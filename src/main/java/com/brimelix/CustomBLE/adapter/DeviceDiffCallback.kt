/*
 * Tells DiffUtil how two device listings differ. Rows match when the devices are equal, which
 * compares addresses, and a row is redrawn when its name or signal strength changed.
 */
package com.brimelix.CustomBLE.adapter

import androidx.recyclerview.widget.DiffUtil

/** Compares two scan listings; a null list counts as empty. */
class DeviceDiffCallback(
    private val oldList: List<DiscoveredBluetoothDevice?>?,
    private val newList: List<DiscoveredBluetoothDevice?>?
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList?.size ?: 0

    override fun getNewListSize() = newList?.size ?: 0

    /**
     * The !! is never reached for a null list, because its size is reported as 0 and DiffUtil asks
     * only for positions below the reported size.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList!![oldItemPosition] == newList!![newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList!![oldItemPosition]
        val new = newList!![newItemPosition]
        return old?.name == new?.name && old?.rssi == new?.rssi
    }
}
