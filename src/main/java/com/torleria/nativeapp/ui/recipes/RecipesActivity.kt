/*
 * Builds the recipe catalog screen. onCreate wires the views and takes a starting cuisine and
 * query from the intent. It then loads the catalog on the IO dispatcher and calls render back on
 * the main thread. render rebuilds both chip rows, filters the catalog by search text, cuisine and
 * course, and updates the grid, the count line and the empty state. Search edits and chip taps
 * both call render, which does nothing until the catalog has loaded.
 */
package com.torleria.nativeapp.ui.recipes

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.listeners.ActivityFieldSupplier
import app.ui.listeners.ClickHandler
import app.ui.listeners.RecipeAdapter
import com.google.android.material.chip.Chip
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.databinding.ActivityRecipesBinding
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recipe catalog: a search box, course and cuisine chips and a grid of recipe cards. The
 * Dashboard and deep links may pass a "cuisine" and a "query" to start from.
 */
class RecipesActivity : AppCompatActivity() {
    lateinit var binding: ActivityRecipesBinding

    /** The chosen cuisine and course; null is "All". */
    @JvmField var cuisine: String? = null
    @JvmField var course: String? = null

    /**
     * This is null until the background load finishes, and render returns early while it is.
     */
    private var catalog: KitchenCatalog? = null
    /**
     * Each card tap opens the detail screen with the recipe's slug under recipe_id.
     */
    private val adapter = RecipeAdapter { recipe ->
        startActivity(Intent(this, RecipeDetailActivity::class.java).putExtra("recipe_id", recipe.slug))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener(ClickHandler(0, this))
        cuisine = intent.getStringExtra("cuisine")
        // The query is set before the text listener is attached, so it does not render now. It is
        // filtered like typed text once the catalog arrives.
        intent.getStringExtra("query")?.let { binding.search.setText(it) }
        binding.grid.layoutManager = GridLayoutManager(this, 2)
        binding.grid.adapter = adapter
        binding.search.doAfterTextChanged { render() }
        val app = application as MrcApp
        // Only the field write and render switch back to Main, because they touch views. The
        // loading itself stays on IO.
        lifecycleScope.launch(Dispatchers.IO) {
            // Opened straight from a link, the corpus may not be loaded yet.
            app.warmUp()
            val loaded = app.getKitchenCatalog()
            withContext(Dispatchers.Main) {
                catalog = loaded
                render()
            }
        }
    }

    /** The chips, then the recipes that pass the search and both filters, their count or the empty state. */
    fun render() {
        // A local copy keeps the null check valid for the rest of the method.
        val catalog = catalog ?: return
        renderChips(binding.courseChips, catalog.categories(), ActivityFieldSupplier(this, 1)) { course = it }
        renderChips(binding.cuisineChips, catalog.cuisines(), ActivityFieldSupplier(this, 0)) { cuisine = it }
        // The raw search text is passed, and a null cuisine or course means no filter on it.
        val shown = catalog.filter(binding.search.text.toString(), cuisine, course)
        adapter.submit(shown)
        // shown.size is passed twice: once to choose the plural form and once as the format
        // argument.
        binding.countLine.text = resources.getQuantityString(R.plurals.recipes_count, shown.size, shown.size)
        // Exactly one of the empty state and the grid is visible.
        binding.emptyState.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        binding.grid.visibility = if (shown.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun renderChips(row: LinearLayout, options: List<Pair<String, Int>>, selected: ActivityFieldSupplier, pick: (String?) -> Unit) {
        row.removeAllViews()
        // null comes first and becomes the "All" chip. The Int half of each option pair is not
        // used here.
        for (value in listOf(null) + options.map { it.first }) {
            row.addView(Chip(this).apply {
                text = value ?: getString(R.string.recipes_all)
                isCheckable = true
                // Comparing with ignoreCase means a null value matches only a null selection, so
                // "All" is checked exactly then. A lowercase cuisine from a link still checks its
                // chip.
                isChecked = value.equals(selected.invoke() as String?, ignoreCase = true)
                setOnClickListener {
                    // Storing the value and then calling render rebuilds both rows, which moves
                    // the checked state to the tapped chip.
                    pick(value)
                    render()
                }
            })
        }
    }
}
