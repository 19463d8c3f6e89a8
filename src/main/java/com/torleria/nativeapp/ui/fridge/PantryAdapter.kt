/*
 * Binds a list of pantry items to RecyclerView rows showing name, a formatted quantity with unit,
 * and an optional expiry date. Each row's edit and delete buttons pass its bound item to the
 * supplied Callbacks; the adapter never changes the list itself. Callers replace the list through
 * updateItems, which redraws every row.
 */
package com.torleria.nativeapp.ui.fridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.PantryItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PantryAdapter(
    var items: List<PantryItem>,
    private val callbacks: Callbacks
) : androidx.recyclerview.widget.RecyclerView.Adapter<PantryAdapter.ViewHolder>() {

    interface Callbacks {
        fun onEdit(item: PantryItem)
        fun onDelete(item: PantryItem)
    }

    class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.pantryName)
        val quantity: TextView = view.findViewById(R.id.pantryQuantity)
        val expiry: TextView = view.findViewById(R.id.pantryExpiry)
        val editBtn: View = view.findViewById(R.id.pantryEditBtn)
        val deleteBtn: View = view.findViewById(R.id.pantryDeleteBtn)
    }

    /**
     * One formatter is reused for every row and formats in the device's default time zone.
     */
    private val dateFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_pantry_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        val qtyText = buildString {
            item.quantity?.let {
                // Whole numbers print without decimals, so 2.0 shows "2" while 1.5 shows "1.50".
                if (it == it.toLong().toDouble()) append(it.toLong()) else append(String.format(Locale.US, "%.2f", it))
            }
            if (!item.unit.isNullOrBlank()) {
                // The space is added only after a quantity, so a unit alone shows "kg" rather than
                // " kg".
                if (isNotEmpty()) append(" ")
                append(item.unit)
            }
        }
        // With neither quantity nor unit, a dash is shown.
        holder.quantity.text = if (qtyText.isBlank()) "—" else qtyText
        item.expiryDate?.let {
            holder.expiry.text = "Exp: ${dateFmt.format(Date(it))}"
            holder.expiry.visibility = View.VISIBLE
        } ?: run {
            // Holders are recycled, so visibility must be reset here or a previous item's date
            // could stay visible.
            holder.expiry.visibility = View.GONE
        }
        // Listeners are reassigned on each bind so a recycled row reports the item it now shows.
        holder.editBtn.setOnClickListener { callbacks.onEdit(item) }
        holder.deleteBtn.setOnClickListener { callbacks.onDelete(item) }
    }

    override fun getItemCount() = items.size

    fun updateItems(newItems: List<PantryItem>) {
        items = newItems
        // Every row is rebound, with no diffing between the old and new lists.
        notifyDataSetChanged()
    }
}
