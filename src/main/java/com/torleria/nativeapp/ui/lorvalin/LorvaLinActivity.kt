/*
 * Builds a recipe request from the chip and checkbox choices plus the stored pantry, then lists
 * matching recipes. onCreate binds the views by hand, wires the click handlers, sets the default
 * chips, shows a pantry summary and replays any saved results. loadRecipes first looks in
 * LorvaLinStore under a key derived from the request and pantry; on a miss or a forced refresh it
 * sets the loading state and starts LorvaLinPicksLoader in lifecycleScope with a callback carrying
 * that key. showResults updates recipes, lastResultsKey and the adapter together, and
 * onSaveInstanceState writes the first two so a recreated activity can show them again.
 */
package com.torleria.nativeapp.ui.lorvalin

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.LorvaLinRequest
import com.torleria.nativeapp.data.LorvaLinStore
import com.torleria.nativeapp.data.PantryStore
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import lorvalin.LorvaLinClickHandler
import lorvalin.LorvaLinPicksCallback
import lorvalin.LorvaLinPicksLoader
import com.torleria.nativeapp.databinding.ActivityCookTonightBinding
import kotlinx.coroutines.launch

class LorvaLinActivity : AppCompatActivity() {

    lateinit var binding: ActivityCookTonightBinding
    lateinit var mrcApp: MrcApp
    lateinit var pantryStore: PantryStore
    lateinit var store: LorvaLinStore
    lateinit var adapter: LorvaLinAdapter

    /**
     * Guards loadRecipes against starting a second load; only setLoading changes it from outside
     * the property.
     */
    var loading = false
        private set
    /**
     * Cache key of the recipes on screen; saved with the instance state so the restored list keeps
     * its key.
     */
    var lastResultsKey: String? = null
    var recipes: List<LorvaLinRecipe> = emptyList()
    /**
     * Recipe ids to leave out of a forced refresh, merged with the ids on screen by
     * collectExcludedIds; cleared whenever loadRecipes runs without forcing.
     */
    val excludedIds = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(2131558430, null, false)
        // Holds the id being looked up at each step, so when a lookup fails the exception can name
        // the exact view that is missing from the layout.
        var missingId = 0
        // Any failed lookup returns null from the whole block, which skips building the binding
        // and leads to the exception below.
        val inflated: ActivityCookTonightBinding? = run bind@{
            // The layout must contain every chip even though the binding only keeps their groups
            for (chipId in intArrayOf(
                2131361951, 2131361952, 2131361953, 2131361954, 2131361955,
                2131361956, 2131361957, 2131361958, 2131361959,
                2131361961, 2131361962, 2131361963, 2131361964,
            )) {
                missingId = chipId
                if (ViewBindings.findChildViewById<Chip>(root, chipId) == null) return@bind null
            }
            missingId = 2131362011
            val hintText = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@bind null
            missingId = 2131362020
            val emptyPantryView = ViewBindings.findChildViewById<LinearLayout>(root, missingId) ?: return@bind null
            missingId = 2131362021
            val expiringFirstCheck = ViewBindings.findChildViewById<CheckBox>(root, missingId) ?: return@bind null
            missingId = 2131362022
            val addButton = ViewBindings.findChildViewById<MaterialButton>(root, missingId) ?: return@bind null
            missingId = 2131362023
            val loadingIndicator = ViewBindings.findChildViewById<LinearLayout>(root, missingId) ?: return@bind null
            missingId = 2131362024
            val refreshButton = ViewBindings.findChildViewById<MaterialButton>(root, missingId) ?: return@bind null
            missingId = 2131362025
            val placeholderLayout = ViewBindings.findChildViewById<LinearLayout>(root, missingId) ?: return@bind null
            missingId = 2131362026
            val expiringText = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@bind null
            missingId = 2131362027
            val pantryOnlyCheck = ViewBindings.findChildViewById<CheckBox>(root, missingId) ?: return@bind null
            missingId = 2131362028
            val resultsContainer = ViewBindings.findChildViewById<LinearLayout>(root, missingId) ?: return@bind null
            missingId = 2131362029
            val pantryCountText = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@bind null
            missingId = 2131362030
            val mealPrefGroup = ViewBindings.findChildViewById<ChipGroup>(root, missingId) ?: return@bind null
            missingId = 2131362031
            val shuffleButton = ViewBindings.findChildViewById<MaterialButton>(root, missingId) ?: return@bind null
            missingId = 2131362032
            val recipeList = ViewBindings.findChildViewById<RecyclerView>(root, missingId) ?: return@bind null
            missingId = 2131362033
            val resultsLayout = ViewBindings.findChildViewById<LinearLayout>(root, missingId) ?: return@bind null
            missingId = 2131362034
            val suggestButton = ViewBindings.findChildViewById<MaterialButton>(root, missingId) ?: return@bind null
            missingId = 2131362035
            val scrollView = ViewBindings.findChildViewById<NestedScrollView>(root, missingId) ?: return@bind null
            missingId = 2131362036
            val servingsGroup = ViewBindings.findChildViewById<ChipGroup>(root, missingId) ?: return@bind null
            missingId = 2131362037
            val timeGroup = ViewBindings.findChildViewById<ChipGroup>(root, missingId) ?: return@bind null
            missingId = 2131362633
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(root, missingId) ?: return@bind null
            // The root is cast to LinearLayout, so the layout's top view must be one or this cast
            // throws.
            ActivityCookTonightBinding(
                root as LinearLayout, hintText, emptyPantryView, expiringFirstCheck, addButton,
                loadingIndicator, refreshButton, placeholderLayout, expiringText, pantryOnlyCheck,
                resultsContainer, pantryCountText, mealPrefGroup, shuffleButton, recipeList,
                resultsLayout, suggestButton, scrollView, servingsGroup, timeGroup, toolbar,
            )
        }
        // getResourceName turns the last tried id into its resource name for the error message.
        binding = inflated
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        // The cast only succeeds when the manifest registers MrcApp as the application class.
        mrcApp = application as MrcApp
        pantryStore = PantryStore(this)
        store = LorvaLinStore(this)

        // The adapter gets its own three handler instances, separate from the ones on the toolbar
        // and buttons that reuse the same indices 0 to 2.
        adapter = LorvaLinAdapter(
            LorvaLinClickHandler(this, 0),
            LorvaLinClickHandler(this, 1),
            LorvaLinClickHandler(this, 2),
        )
        binding.recipeList.layoutManager = LinearLayoutManager(this)
        binding.recipeList.adapter = adapter

        binding.toolbar.setNavigationOnClickListener(LorvaLinClickHandler(this, 0))
        binding.shuffleButton.setOnClickListener(LorvaLinClickHandler(this, 1))
        binding.addButton.setOnClickListener(LorvaLinClickHandler(this, 2))
        binding.suggestButton.setOnClickListener(LorvaLinClickHandler(this, 3))
        binding.refreshButton.setOnClickListener(LorvaLinClickHandler(this, 4))
        binding.resultsContainer.setOnClickListener(LorvaLinClickHandler(this, 5))

        // Default choices: two servings, thirty minutes, any meal
        binding.servingsGroup.check(2131361957)
        binding.timeGroup.check(2131361962)
        binding.mealPrefGroup.check(R.id.meal_any)

        pantryStore.loadAll().let { pantry ->
            val soon = LorvaLinRequest.expiringSoon(pantry)
            // An empty pantry hides the results area entirely, so the counts and expiring text are
            // left untouched.
            if (pantry.isEmpty()) {
                binding.resultsContainer.visibility = View.GONE
                binding.emptyPantryView.visibility = View.VISIBLE
            } else {
                binding.resultsContainer.visibility = View.VISIBLE
                binding.emptyPantryView.visibility = View.GONE
                binding.pantryCountText.text = getString(R.string.cook_tonight_pantry_count, pantry.size)
                if (soon.isNotEmpty()) {
                    binding.expiringText.text = getString(R.string.cook_tonight_expiring_soon, soon.size)
                    binding.expiringText.visibility = View.VISIBLE
                } else {
                    binding.expiringText.visibility = View.GONE
                }
            }
        }

        // Restores only when both the key and the JSON were saved; onSaveInstanceState writes the
        // JSON only for a non-empty list, so an empty result is never replayed.
        if (savedInstanceState != null) {
            val key = savedInstanceState.getString("ct_results_key")
            val json = savedInstanceState.getString("ct_recipes_json")
            if (key != null && json != null) {
                val restored = LorvaLinRecipe.listFromJson(json)
                if (restored.isNotEmpty()) {
                    // Passing fromCache as true keeps the hint text visible for restored results.
                    showResults(key, restored, fromCache = true)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        lastResultsKey?.let { outState.putString("ct_results_key", it) }
        if (recipes.isNotEmpty()) {
            outState.putString("ct_recipes_json", LorvaLinRecipe.listToJson(recipes))
        }
    }

    /**
     * With forceRefresh false a cached list for the same key is shown without any load; with it
     * true the cache is skipped and the recipes now on screen are excluded from the new picks.
     */
    fun loadRecipes(forceRefresh: Boolean) {
        if (loading) return
        val pantry = pantryStore.loadAll()
        val request = buildRequest()
        // The key depends on both the request and the pantry, so changing a chip or a pantry item
        // gives a different cache entry.
        val key = request.cacheKey(pantry)

        if (!forceRefresh) {
            val cached = store.get(key)
            if (cached != null) {
                // A cache hit starts a fresh exclusion history, the same as a miss below.
                excludedIds.clear()
                showResults(key, cached, fromCache = true)
                return
            }
            excludedIds.clear()
        }

        // Example: recipes with ids a and b on screen and excludedIds holding c gives the
        // exclusion set {a, b, c}.
        val excluded = if (forceRefresh) collectExcludedIds() else emptySet()
        // The callback is built with the same key used for the cache lookup above.
        val callback = LorvaLinPicksCallback(0, this, key)
        if (loading) return
        // Set before launching so the buttons are disabled and a repeat tap returns early while
        // the loader runs.
        setLoading(true)
        lifecycleScope.launch { LorvaLinPicksLoader(this@LorvaLinActivity, callback, request, pantry, 3, excluded) }
    }

    /**
     * Builds a new set each call, so duplicates between the two sources collapse and the caller
     * cannot change excludedIds through the result.
     */
    fun collectExcludedIds(): Set<String> {
        val ids = recipes.map { it.id }.toMutableSet()
        ids.addAll(excludedIds)
        return ids
    }

    fun buildRequest(): LorvaLinRequest {
        // Any chip id not listed, including no chip checked at all, falls back to the default
        // value.
        val servings = when (binding.servingsGroup.checkedChipId) {
            R.id.srv_1 -> 1
            R.id.srv_4 -> 4
            R.id.srv_6 -> 6
            else -> LorvaLinRequest.DEFAULT_SERVINGS
        }
        // Only the 15, 45 and 60 chips are matched; everything else yields 30 minutes.
        val cookMins = when (binding.timeGroup.checkedChipId) {
            R.id.time_15 -> 15
            R.id.time_45 -> 45
            R.id.time_60 -> 60
            else -> 30
        }
        val meal = when (binding.mealPrefGroup.checkedChipId) {
            R.id.meal_light -> LorvaLinRequest.MealPref.LIGHT
            R.id.meal_comfort -> LorvaLinRequest.MealPref.COMFORT
            R.id.meal_protein -> LorvaLinRequest.MealPref.HIGH_PROTEIN
            R.id.meal_family -> LorvaLinRequest.MealPref.FAMILY
            else -> LorvaLinRequest.MealPref.ANYTHING
        }
        // The two checkboxes are read as they stand when the request is built; normalized() is
        // applied to every request before it is used as a cache key.
        return LorvaLinRequest(
            servings,
            cookMins,
            meal,
            binding.pantryOnlyCheck.isChecked,
            binding.expiringFirstCheck.isChecked,
        ).normalized()
    }

    fun setLoading(value: Boolean) {
        loading = value
        binding.loadingIndicator.visibility = if (value) View.VISIBLE else View.GONE
        binding.shuffleButton.isEnabled = !value
        binding.suggestButton.isEnabled = !value
        // The hint is hidden when loading starts but not brought back when it ends; showResults
        // decides its visibility again.
        if (value) binding.hintText.visibility = View.GONE
    }

    fun showResults(key: String, found: List<LorvaLinRecipe>, fromCache: Boolean) {
        lastResultsKey = key
        recipes = found
        // The adapter list is replaced wholesale and redrawn with notifyDataSetChanged, so no
        // per-item animation runs.
        adapter.items.clear()
        adapter.items.addAll(found)
        adapter.notifyDataSetChanged()
        binding.resultsLayout.visibility = View.VISIBLE
        binding.placeholderLayout.visibility = View.GONE
        // The hint shows only for cached or restored results, not for freshly loaded ones.
        binding.hintText.visibility = if (fromCache) View.VISIBLE else View.GONE
        // Posted so the scroll runs on a later pass of the main thread queue, after the visibility
        // and list changes above have been applied.
        binding.scrollView.post { binding.scrollView.smoothScrollTo(0, 0) }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
