/*
 * Keeps the full item list and a shown list that getCount, getItem and getView read. The filter
 * computes a new list off the main thread, and publishResults swaps it in on the main thread.
 * setItems resets both lists, so a fresh load shows everything until the user types.
 */
package app.pizza.finder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

/**
 * The items of one finder dropdown (countries, cities or districts), each shown as [label] of it.
 * Typed text filters them, except the text of the current selection, which lists them all.
 */
class SuggestionAdapter(private val context: Context, private val label: (Any?) -> Any?) : BaseAdapter(), Filterable {
    var items: List<Any?> = emptyList()
        private set
    private var shown: List<Any?> = emptyList()
    /**
     * Set by the caller; focus loss restores this text, and typing exactly it lists all items.
     */
    var selectedText: String? = null

    fun setItems(list: List<Any?>) {
        items = list
        shown = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = shown.size
    override fun getItem(position: Int): Any? = shown[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? TextView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        // Rows and the filter both compare by label(item).toString(), so the label must be stable
        // for an item.
        view.text = label(shown[position]).toString()
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(text: CharSequence?): FilterResults {
            val typed = text?.toString()?.trim().orEmpty()
            // Blank text or the selected item's own text lists everything, so opening a filled
            // field shows all choices; other text keeps labels containing it, ignoring case.
            val list = if (typed.isEmpty() || typed == selectedText) items
            else items.filter { label(it).toString().contains(typed, ignoreCase = true) }
            return FilterResults().apply { values = list; count = list.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            // Positions from getItem refer to this shown list, not to items.
            shown = results.values as List<Any?>
            notifyDataSetChanged()
        }

        // The dropdown puts this string in the field when an item is picked.
        override fun convertResultToString(value: Any?): CharSequence = label(value).toString()
    }
}
