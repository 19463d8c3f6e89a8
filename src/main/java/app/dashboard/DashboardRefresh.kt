/*
 * Applies data computed elsewhere to the dashboard views held by the activity, and must run on the
 * main thread because it reads the activity's binding and resources and inflates views. A single
 * refresh call does everything in order. It updates the stats label, fills the hero card for one
 * recipe, then rebuilds the suggestion rows and cuisine chips from scratch. Each hero, row and
 * chip gets a click listener that passes on its recipe or cuisine. A null recipe leaves the hero
 * card's visibility untouched, and empty recipes and cuisines together leave the suggestions
 * section untouched.
 */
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
        // The flag is cleared before the finishing check, so it is reset even when nothing else
        // gets drawn.
        activity.initialLoadStarted = false
        if (activity.isFinishing) return

        val recipesLabel = activity.recipesLabel
        // The label is written only when both the catalog and the label exist. It gets the total
        // recipe count and the number of entries from cuisines(), which, unlike the chips, is not
        // filtered.
        if (catalog != null && recipesLabel != null) {
            recipesLabel.text = activity.getString(
                R.string.hub_stat_recipes,
                catalog.recipes.size,
                catalog.cuisines().size,
            )
        }

        // Hero — today's recipe, shown with the plate illustration.
        val heroRecipe = recipe
        if (heroRecipe != null) {
            val binding = activity.binding
            binding.heroCard.isVisible = true
            binding.heroImage.setRecipe(heroRecipe)
            // Any slot other than "breakfast" or "lunch", including null, picks the dinner string.
            binding.mealSlotLabel.setText(
                when (mealSlot) {
                    "breakfast" -> R.string.hub_todays_breakfast
                    "lunch" -> R.string.hub_suggested_lunch
                    else -> R.string.hub_todays_dinner
                },
            )
            binding.heroTitle.text = DashboardActivity.stripMinuteVersion(heroRecipe)
            // Minutes appear only when positive and are joined to the cuisine with " · ", for
            // example "25 min · Thai". With zero minutes and a null cuisine the meta text is
            // empty.
            binding.heroMeta.text = listOfNotNull(
                heroRecipe.minutes.takeIf { it > 0 }?.let { "$it min" },
                heroRecipe.recipe.cuisine,
            ).joinToString(" · ")
            // Meta tinted with the recipe's own cuisine accent.
            binding.heroMeta.setTextColor(heroRecipe.family.deep)

            // This is built from the label and meta text just set, so it must stay after those
            // assignments.
            binding.heroContainer.contentDescription =
                "${binding.mealSlotLabel.text}: ${heroRecipe.displayTitle}, ${binding.heroMeta.text}"
            binding.heroContainer.setOnClickListener {
                RecipeDetailClickListener(activity, heroRecipe, 0).onClick(it)
            }
            // Rounding comes from the outline with clipping, not from the view's own radius. 16 dp
            // becomes 48 px at density 3.
            binding.heroImage.cornerRadius = 0f
            binding.heroImage.clipToOutline = true
            binding.heroImage.outlineProvider =
                RoundedOutlineProvider(16f * activity.resources.displayMetrics.density)
        }

        // Quick Suggestions + cuisine suggestions
        if (recipes.isNotEmpty() || cuisineCounts.isNotEmpty()) {
            // At most the first 10 cuisine pairs become chips.
            val cuisines = cuisineCounts.take(10)
            val binding = activity.binding
            binding.suggestionsSection.isVisible = true

            val density = activity.resources.displayMetrics.density
            // Clearing first keeps repeated refreshes from stacking duplicate rows.
            binding.recipeList.removeAllViews()
            for (r in recipes) {
                val row = LayoutInflater.from(activity)
                    .inflate(R.layout.item_suggestion, binding.recipeList, false)
                // Each required child lookup throws with the missing ID's resource name, so a row
                // layout lacking rowTime, rowThumb or rowTitle fails on the first recipe.
                val timeText = ViewBindings.findChildViewById<TextView>(row, R.id.rowTime)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowTime),
                    )
                val thumbView = ViewBindings.findChildViewById<PlateArtView>(row, R.id.rowThumb)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowThumb),
                    )
                val titleText = ViewBindings.findChildViewById<TextView>(row, R.id.rowTitle)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + row.resources.getResourceName(R.id.rowTitle),
                    )
                // This cast requires the root of item_suggestion to be a LinearLayout, or it
                // throws ClassCastException.
                val rowLayout = row as LinearLayout
                // Rounded plate beside each title.
                thumbView.setRecipe(r)
                thumbView.clipToOutline = true
                thumbView.outlineProvider = RoundedOutlineProvider(16f * density)
                titleText.text = DashboardActivity.stripMinuteVersion(r)
                timeText.text = listOfNotNull(
                    r.minutes.takeIf { it > 0 }?.let { "$it min" },
                    r.recipe.cuisine,
                ).joinToString(" · ")
                rowLayout.contentDescription =
                    activity.getString(R.string.hub_row_desc, DashboardActivity.stripMinuteVersion(r), timeText.text)
                rowLayout.setOnClickListener {
                    RecipeDetailClickListener(activity, r, 0).onClick(it)
                }
                binding.recipeList.addView(rowLayout)
            }
            // The recipe section is hidden when only cuisines arrived, while the outer section
            // stays shown for the chips.
            binding.recipeSection.isVisible = recipes.isNotEmpty()

            // The chip container is cleared for the same reason as the recipe list.
            binding.ingredientChips.removeAllViews()
            for ((cuisine, recipeCount) in cuisines) {
                val chip = LayoutInflater.from(activity)
                    .inflate(R.layout.item_ingredient_chip, binding.ingredientChips, false) as android.widget.TextView
                chip.text = activity.getString(R.string.hub_ingredient_chip, cuisine, recipeCount)
                chip.contentDescription =
                    activity.getString(R.string.hub_ingredient_chip_desc, cuisine, recipeCount)
                // Colour the pill with the cuisine's accent.
                val bg = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.OVAL
                    // The dot takes the solid colour of the family that KitchenCatalog maps the
                    // cuisine name to.
                    setColor(KitchenCatalog.familyOf(cuisine).solid)
                    // The dot is 10 dp, for example 30 px at density 3.
                    val s = (10f * density).toInt()
                    setSize(s, s)
                }
                chip.setCompoundDrawablesRelativeWithIntrinsicBounds(bg, null, null, null)
                // An 8 dp gap separates the dot from the text, and the next statement also sets an
                // 8 dp end margin. That cast relies on the inflated params being margin params,
                // which come from the chip container passed as the inflate root.
                chip.compoundDrawablePadding = (8 * density).toInt()
                (chip.layoutParams as android.view.ViewGroup.MarginLayoutParams).marginEnd =
                    (8 * density).toInt()
                chip.setOnClickListener(ActionClickListener(0, activity, cuisine))
                binding.ingredientChips.addView(chip)
            }
        }
    }
}
