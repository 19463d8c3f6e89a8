/*
 * Shows the pantry items held by PantryStore as a list and suggests recipes from them, either from
 * a cache or through a background fetch. onCreate wires every control and then calls reloadPantry,
 * which refills the shared pantryItems list that the adapter reads directly. refreshRecipes needs
 * at least two items. It first looks for cached recipe JSON under a key built from the items, and
 * otherwise starts FridgeRecipesFetcher in lifecycleScope with a copy of the list. showRecipes
 * turns a recipe list into one inflated card each. The activity itself is handed to the row,
 * button and fetcher helpers.
 */
package com.torleria.nativeapp.ui.fridge

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.dashboard.ViewClickHandler
import app.fridge.FridgeRecipesFetcher
import app.fridge.FridgeRescueClickListener
import app.fridge.IngredientRowClickListener
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.data.PantryStore
import com.torleria.nativeapp.databinding.ActivityFridgeRescueBinding
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class FridgeRescueActivity : AppCompatActivity() {

    lateinit var binding: ActivityFridgeRescueBinding
    lateinit var pantryStore: PantryStore
    private lateinit var adapter: PantryAdapter

    /**
     * This is the same list instance given to the adapter, so it must be changed in place and
     * never replaced.
     */
    val pantryItems = mutableListOf<PantryItem>()
    var editingItemId: String? = null

    /**
     * Locale.US keeps the yyyy-MM-dd digits the same whatever the device language is.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Epoch milliseconds. It is null whenever the checkbox is unchecked.
     */
    var expiryDate: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFridgeRescueBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        pantryStore = PantryStore(this)
        // Edit and delete use the same listener class and differ only in the integer passed (0 or
        // 1). The list view is passed as the clicked view.
        adapter = PantryAdapter(pantryItems, object : PantryAdapter.Callbacks {
            override fun onEdit(item: PantryItem) = IngredientRowClickListener(this@FridgeRescueActivity, item, 0).onClick(binding.pantryList)
            override fun onDelete(item: PantryItem) = IngredientRowClickListener(this@FridgeRescueActivity, item, 1).onClick(binding.pantryList)
        })
        binding.pantryList.layoutManager = LinearLayoutManager(this)
        binding.pantryList.adapter = adapter

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.lastUpdatedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            expiryDate = if (isChecked) expiryDate ?: System.currentTimeMillis() else null
            binding.expiryDateText.text = expiryDate?.let { dateFormat.format(Date(it)) }
            binding.expiryDateText.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        binding.pickerButton.setOnClickListener { startActivity(Intent(this, PantryPickerActivity::class.java)) }
        binding.refreshPantryButton.setOnClickListener { reloadPantry() }
        binding.generateButton.setOnClickListener { refreshRecipes() }
        // The expiry text and the save button share one listener class, told apart by the integers
        // 1 and 2.
        binding.expiryDateText.setOnClickListener(FridgeRescueClickListener(this, 1))
        binding.saveButton.setOnClickListener(FridgeRescueClickListener(this, 2))

        binding.clearResultsButton.setOnClickListener {
            binding.recipesContainer.removeAllViews()
            binding.resultsSection.visibility = View.GONE
        }

        reloadPantry()
    }

    /**
     * Reloads in place so the adapter's list stays the same object. Any shown results and the
     * need-more hint are hidden because they may no longer match the pantry.
     */
    fun reloadPantry() {
        pantryItems.clear()
        pantryItems.addAll(pantryStore.loadAll())
        adapter.items = pantryItems
        adapter.notifyDataSetChanged()
        val n = pantryItems.size
        // With n = 1 this gives "Your Pantry (1 item)". With n = 3 it gives "Your Pantry (3
        // items)". With n = 0 it gives plain "Your Pantry".
        binding.pantryTitle.text = if (n > 0) "Your Pantry ($n item${if (n != 1) "s" else ""})" else "Your Pantry"
        binding.emptyText.visibility = if (n == 0) View.VISIBLE else View.GONE
        binding.pantryList.visibility = if (n > 0) View.VISIBLE else View.GONE
        binding.needMoreText.visibility = View.GONE
        binding.resultsSection.visibility = View.GONE
    }

    fun refreshRecipes() {
        // At least two pantry items are needed to suggest recipes.
        if (pantryItems.size < 2) {
            binding.needMoreText.visibility = View.VISIBLE
            return
        }
        binding.needMoreText.visibility = View.GONE

        // The key is derived from the current items, so a different pantry looks up a different
        // cache entry.
        val cacheKey = PantryItem.cacheKey(pantryItems)
        val cached = pantryStore.getCachedRecipes(cacheKey)
        if (cached != null) {
            val recipes = LorvaLinRecipe.listFromJson(cached)
            // A cached entry that parses to an empty list is ignored and a fresh fetch is made.
            if (recipes.isNotEmpty()) {
                binding.cachedLabel.visibility = View.VISIBLE
                showRecipes(recipes)
                return
            }
        }

        binding.cachedLabel.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        // The button is not re-enabled anywhere in this method.
        binding.generateButton.isEnabled = false

        val app = application as MrcApp
        // A snapshot copy, so a later reloadPantry cannot change the list the fetcher is working
        // on.
        val items = pantryItems.toList()
        // The coroutine is tied to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            FridgeRecipesFetcher(app, this@FridgeRescueActivity, cacheKey, items).fetch()
        }
    }

    fun showRecipes(recipes: List<LorvaLinRecipe>) {
        binding.resultsSection.visibility = View.VISIBLE
        // Old cards are cleared first, so each call replaces the results rather than adding to
        // them.
        binding.recipesContainer.removeAllViews()
        recipes.forEach { recipe ->
            val card = layoutInflater.inflate(R.layout.item_rescue_recipe, binding.recipesContainer, false)
            card.findViewById<TextView>(R.id.tv_rr_title).text = recipe.title
            card.findViewById<TextView>(R.id.tv_rr_time).text =
                getString(R.string.rescue_recipe_minutes, recipe.totalMinutes)
            card.findViewById<TextView>(R.id.tv_rr_used).text =
                recipe.pantryIngredientsUsed.joinToString(", ").ifBlank { getString(R.string.rescue_recipe_none) }
            card.findViewById<TextView>(R.id.tv_rr_missing).text =
                recipe.missingIngredients.joinToString(", ").ifBlank { getString(R.string.rescue_recipe_none) }
            val steps = recipe.instructions.joinToString("\n\n")
            card.findViewById<TextView>(R.id.tv_rr_steps).text = steps

            // Title and JSON are worked out once per card and captured by both click handlers.
            val title = recipe.title
            val recipeJson = recipe.toJson().toString()
            card.findViewById<TextView>(R.id.tv_rr_make).setOnClickListener {
                DeliverableInlineRenderer.pushOpener(this, title, recipeJson)
            }
            card.findViewById<View>(R.id.tv_rr_report).setOnClickListener(ViewClickHandler(this, title, recipeJson, 2))

            binding.recipesContainer.addView(card)
        }
        // Bring the results into view once they are laid out.
        binding.resultsSection.post { binding.scrollView.smoothScrollTo(0, binding.resultsSection.top) }
    }

    companion object {
        const val MAX_ITEMS_FLAG = 0
    }
}
