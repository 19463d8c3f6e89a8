/*
 * Keeps the list last given to submit and binds one card per entry, so the grid shows only the
 * newest list. Each bind fills the art, the kicker, the title and the facts line, then sets a
 * fresh tap listener.
 */
package app.ui.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ActionClickListener
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.databinding.ItemRecipeCardBinding

/** The recipe cards of the recipes grid: plate art, cuisine and course, title, time and energy. */
class RecipeAdapter(val onItemTap: (CatalogRecipe) -> Unit) : RecyclerView.Adapter<RecipeAdapter.Holder>() {
    class Holder(val binding: ItemRecipeCardBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<CatalogRecipe> = emptyList()

    /**
     * Swaps in the new list and redraws every card; nothing is diffed, so each call rebinds all
     * visible rows.
     */
    fun submit(recipes: List<CatalogRecipe>) {
        items = recipes
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemRecipeCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val recipe = item.recipe
        with(holder.binding) {
            plate.keepArtAspect = true
            plate.setRecipe(item)
            // Blank or null cuisine and category are dropped, so a card with both reads "Italian ·
            // Main" and a card with neither shows an empty kicker.
            kicker.text = listOfNotNull(recipe.cuisine, recipe.category).filter { it.isNotBlank() }.joinToString(" \u00B7 ")
            kicker.setTextColor(item.family.deep)
            title.text = item.displayTitle
            // Only positive minutes, a non-blank difficulty and non-null calories appear; for
            // example 25, "Easy" and null give "25 min · Easy".
            facts.text = listOfNotNull(
                item.minutes.takeIf { it > 0 }?.let { "$it min" },
                recipe.difficulty?.takeIf(String::isNotBlank),
                item.calories?.let { "$it kcal" },
            ).joinToString(" \u00B7 ")
            // A new listener is set on every bind, so a recycled card reports the item it shows
            // now and not an earlier one.
            root.setOnClickListener(ActionClickListener(13, this@RecipeAdapter, item))
        }
    }
}
