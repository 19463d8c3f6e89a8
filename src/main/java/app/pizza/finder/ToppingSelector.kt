package app.pizza.finder

import androidx.recyclerview.widget.RecyclerView
import com.torleria.nativeapp.databinding.ItemPizzaToppingBinding
import com.torleria.nativeapp.pizza.PizzaCatalog

/** One cell of the topping tray and the topping it offers. */
class ToppingSelector(val binding: ItemPizzaToppingBinding) : RecyclerView.ViewHolder(binding.root) {
    var topping: PizzaCatalog.Topping? = null
}
