/*
 * Fills recipe cards from an in-memory list and sends each card's buttons to the three callbacks
 * given at construction. submit swaps in a whole new list and redraws. onBindViewHolder sets the
 * text and attaches new click listeners on every bind, so a recycled holder reports the recipe it
 * was last bound to. Replace hands over a position rather than a recipe, so the caller has to look
 * the recipe up in items.
 */
package com.torleria.nativeapp.ui.lorvalin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe

/** RecyclerView adapter for Cook Tonight recipe cards. */
class LorvaLinAdapter(
    private val onCookThis: (LorvaLinRecipe) -> Unit,
    val onReplace: (position: Int) -> Unit,
    private val onReport: (LorvaLinRecipe) -> Unit = {},
) : RecyclerView.Adapter<LorvaLinAdapter.Holder>() {

    // Public and mutable. Editing it directly bypasses submit, so the RecyclerView is not told
    // about the change until some notify call runs.
    val items = ArrayList<LorvaLinRecipe>()

    fun submit(list: List<LorvaLinRecipe>) {
        // addAll copies the elements, so later changes to the caller's list do not reach the
        // adapter. notifyDataSetChanged then rebinds every visible card, with no item animations.
        items.clear(); items.addAll(list); notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_cook_tonight_recipe, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val r = items[position]
        val ctx = holder.itemView.context
        holder.title.text = r.title
        holder.meta.text = ctx.getString(R.string.ct_meta, r.totalMinutes, r.difficulty, r.servings)
        // Each count is passed twice: first to pick the plural form, then as the number formatted
        // into it.
        val uses = ctx.resources.getQuantityString(R.plurals.ct_uses_pantry, r.pantryCount, r.pantryCount)
        val missing = ctx.resources.getQuantityString(R.plurals.ct_missing, r.missingCount, r.missingCount)
        holder.counts.text = ctx.getString(R.string.ct_counts, uses, missing)
        holder.soon.visibility = if (r.usesExpiring) View.VISIBLE else View.GONE
        // An empty or whitespace-only reason falls back to ct_no_reason.
        holder.reason.text = r.matchReason.ifBlank { ctx.getString(R.string.ct_no_reason) }
        holder.cookBtn.setOnClickListener { onCookThis(r) }
        // Drive Replace off the live adapter position rather than the bind-time
        // `position`, which can be stale by the time the button is clicked.
        holder.replaceBtn.setOnClickListener { onReplace(holder.bindingAdapterPosition) }
        holder.report.setOnClickListener { onReport(r) }
    }

    // Looks up each card view once when the holder is created, so every bind reuses the same
    // references.
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.ctCardTitle)
        val meta: TextView = v.findViewById(R.id.ctCardMeta)
        val counts: TextView = v.findViewById(R.id.ctCardCounts)
        val soon: TextView = v.findViewById(R.id.ctCardSoon)
        val reason: TextView = v.findViewById(R.id.ctCardReason)
        val cookBtn: MaterialButton = v.findViewById(R.id.ctCardCook)
        val replaceBtn: MaterialButton = v.findViewById(R.id.ctCardReplace)
        val report: TextView = v.findViewById(R.id.ctCardReport)
    }
}
