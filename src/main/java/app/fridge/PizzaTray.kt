/*
 * Backs the pizza maker's topping grid with two sources on the activity: the model's catalog fixes
 * which cells exist and in what order, and the current build supplies each topping's count. Each
 * bind refreshes the holder's topping, which the click handler reads.
 */
package app.fridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ActionClickListener
import app.pizza.finder.ToppingSelector
import com.torleria.nativeapp.databinding.ItemPizzaToppingBinding
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity

/** The pizza maker's topping tray: one cell per catalog topping; a tap scatters a handful of it. */
class PizzaTray(val activity: PizzaMakerActivity) : RecyclerView.Adapter<ToppingSelector>() {
    override fun getItemCount(): Int = activity.model.catalog.toppings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToppingSelector {
        val holder = ToppingSelector(ItemPizzaToppingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // Set once per holder, not per bind; it gets the holder, whose topping each bind replaces,
        // so a reused cell acts on what it now shows.
        holder.itemView.setOnClickListener(ActionClickListener(12, holder, this))
        return holder
    }

    override fun onBindViewHolder(holder: ToppingSelector, position: Int) {
        val t = activity.model.catalog.toppings[position]
        val count = activity.build.countOf(t.id)
        holder.topping = t
        holder.binding.toppingIcon.topping = t
        holder.binding.toppingName.text = t.name
        holder.binding.toppingCount.text = count.toString()
        // A zero count hides the badge, and the after-bake mark shows only for toppings flagged
        // afterBake.
        holder.binding.toppingCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        holder.binding.toppingAfter.visibility = if (t.afterBake) View.VISIBLE else View.GONE
    }
}
