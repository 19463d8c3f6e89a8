package app.dashboard

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.torleria.nativeapp.R
import com.torleria.nativeapp.art.PlateArtView
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.ui.DashboardActivity

/** Applies freshly computed data to the dashboard; runs on the main thread. */
internal class DashboardRefresh(
    private val activity: DashboardActivity,
    private val catalog: KitchenCatalog?,
    private val recipe: CatalogRecipe?,
    private val mealSlot: String?,
    private val recipes: List<CatalogRecipe>,
    private val cuisineCounts: ArrayList<Pair<String, Int>>,
) {
    fun refresh() {
        // Cleared before the finishing check, so the flag resets even when the activity is closing
        // and nothing else is applied.
        activity.initialLoadStarted = false
        if (activity.isFinishing) return

        val c = catalog
        val recipesLabel = activity.recipesLabel
        if (c != null && recipesLabel != null) {
            recipesLabel.text = activity.getString(
                R.string.hub_stat_recipes,
                c.recipes.size,
                c.cuisines().size,
            )
        }

        // Hero — today's recipe, shown with the plate illustration.
        val heroRecipe = recipe
        // With no recipe the hero card's visibility is left as it was, not hidden.
        if (heroRecipe != null) {
            val b = activity.binding
            b.heroCard.isVisible = true
            b.heroImage.setRecipe(heroRecipe)
            // Any slot other than breakfast or lunch, including null, shows the dinner label.
            b.mealSlotLabel.setText(
                when (mealSlot) {
                    "breakfast" -> R.string.hub_todays_breakfast
                    "lunch" -> R.string.hub_suggested_lunch
                    else -> R.string.hub_todays_dinner
                },
            )
            b.heroTitle.text = DashboardActivity.stripMinuteVersion(heroRecipe)
            // Minutes appear only when positive, e.g. 20 and "Thai" give "20 min · Thai"; with
            // neither, the text is empty.
            b.heroMeta.text = listOfNotNull(
                heroRecipe.minutes.takeIf { it > 0 }?.let { "$it min" },
                heroRecipe.recipe.cuisine,
            ).joinToString(" · ")
            // Meta tinted with the recipe's own cuisine accent.
            b.heroMeta.setTextColor(heroRecipe.family.deep)

            // Reads the label and meta text, so it must run after both are set.
            b.heroContainer.contentDescription =
                "${b.mealSlotLabel.text}: ${heroRecipe.displayTitle}, ${b.heroMeta.text}"
            b.heroContainer.setOnClickListener {
                RecipeDetailClickListener(activity, heroRecipe, 0).onClick(it)
            }
            // Rounding comes from the outline clip rather than the view's own radius: 16 dp, e.g.
            // 32 px at density 2.
            b.heroImage.cornerRadius = 0f
            b.heroImage.clipToOutline = true
            b.heroImage.outlineProvider =
                RoundedOutlineProvider(16f * activity.resources.displayMetrics.density)
        }

        // Quick Suggestions + cuisine suggestions
        if (recipes.isNotEmpty() || cuisineCounts.isNotEmpty()) {
            // Only the first 10 cuisines are shown, in the order given.
            val cuisines = cuisineCounts.take(10)
            val b = activity.binding
            b.suggestionsSection.isVisible = true

            val density = activity.resources.displayMetrics.density
            // Cleared first so a repeated refresh does not append duplicate rows.
            b.recipeList.removeAllViews()
            for (r in recipes) {
                val row = LayoutInflater.from(activity)
                    .inflate(R.layout.item_suggestion, b.recipeList, false)
                // The row layout must contain rowTime, rowThumb and rowTitle; a missing one throws
                // with its resource name.
                val tm2 = ViewBindings.findChildViewById<TextView>(row, R.id.rowTime)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowTime),
                    )
                val p2 = ViewBindings.findChildViewById<PlateArtView>(row, R.id.rowThumb)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowThumb),
                    )
                val t2 = ViewBindings.findChildViewById<TextView>(row, R.id.rowTitle)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowTitle),
                    )
                // The row's root view must be a LinearLayout or this cast throws.
                val row2 = row as LinearLayout
                // Rounded plate beside each title.
                p2.setRecipe(r)
                p2.clipToOutline = true
                p2.outlineProvider = RoundedOutlineProvider(16f * density)
                t2.text = DashboardActivity.stripMinuteVersion(r)
                tm2.text = listOfNotNull(
                    r.minutes.takeIf { it > 0 }?.let { "$it min" },
                    r.recipe.cuisine,
                ).joinToString(" · ")
                row2.contentDescription =
                    activity.getString(R.string.hub_row_desc, DashboardActivity.stripMinuteVersion(r), tm2.text)
                row2.setOnClickListener {
                    RecipeDetailClickListener(activity, r, 0).onClick(it)
                }
                b.recipeList.addView(row2)
            }
            // The outer section shows when either list has entries; the recipe part hides when it
            // has no rows.
            b.recipeSection.isVisible = recipes.isNotEmpty()

            b.ingredientChips.removeAllViews()
            for ((ing, n) in cuisines) {
                val chip = LayoutInflater.from(activity)
                    .inflate(R.layout.item_ingredient_chip, b.ingredientChips, false) as android.widget.TextView
                chip.text = activity.getString(R.string.hub_ingredient_chip, ing, n)
                chip.contentDescription =
                    activity.getString(R.string.hub_ingredient_chip_desc, ing, n)
                // Colour the pill with the cuisine's accent.
                val bg = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.OVAL
                    setColor(KitchenCatalog.familyOf(ing).solid)
                    // A 10 dp dot, e.g. 30 px at density 3.
                    val s = (10f * density).toInt()
                    setSize(s, s)
                }
                chip.setCompoundDrawablesRelativeWithIntrinsicBounds(bg, null, null, null)
                // The margin cast relies on ingredientChips producing MarginLayoutParams for the
                // inflated chip.
                chip.compoundDrawablePadding = (8 * density).toInt()
                (chip.layoutParams as android.view.ViewGroup.MarginLayoutParams).marginEnd =
                    (8 * density).toInt()
                chip.setOnClickListener(ActionClickListener(0, activity, ing))
                b.ingredientChips.addView(chip)
            }
        }
    }
}
