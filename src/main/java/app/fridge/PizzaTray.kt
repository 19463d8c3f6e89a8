package app.fridge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pizza.finder.ToppingSelector
import com.torleria.nativeapp.R
import com.torleria.nativeapp.databinding.ItemPizzaToppingBinding
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity

/** The pizza maker's topping tray: one cell per catalog topping; a tap scatters a handful of it. */
class PizzaTray(val activity: PizzaMakerActivity) : RecyclerView.Adapter<ToppingSelector>() {
    override fun getItemCount(): Int = activity.model.catalog.toppings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToppingSelector {
        val holder = ToppingSelector(ItemPizzaToppingBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        // The merged ActionClickListener's kind 12, here so the maker does not wait for that class.
        holder.itemView.setOnClickListener {
            val topping = holder.topping
            if (topping != null && activity.canAddTopping()) {
                val scattered = activity.build.scatter(topping, activity.isFinishStep())
                activity.build.addPieces(scattered)
                activity.binding.pizzaView.queueToppings(scattered.size, animate = true)
                activity.hapticTap()
                activity.refreshToppingsPanel()
                activity.announce(activity.getString(R.string.pizza_finder_added_toppings, scattered.size, topping.plural,
                    activity.build.pieces.size))
                activity.updateDescription()
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ToppingSelector, position: Int) {
        val t = activity.model.catalog.toppings[position]
        val count = activity.build.countOf(t.id)
        holder.topping = t
        holder.binding.toppingIcon.topping = t
        holder.binding.toppingName.text = t.name
        holder.binding.toppingCount.text = count.toString()
        holder.binding.toppingCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        holder.binding.toppingAfter.visibility = if (t.afterBake) View.VISIBLE else View.GONE
    }
}
