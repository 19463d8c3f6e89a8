/*
 * Looks up one recipe by id and fills the detail screen of the activity it is given. Lookup runs
 * on the caller's dispatcher and tries the kitchen catalog, then the recipe search index, then the
 * locally saved recipes. All view binding then happens in one block on the main thread, which also
 * writes the activity's catalogRecipe and, if unset, its servings. Button, step and menu clicks go
 * to listener objects that receive the activity and the recipe plus an integer code. If a chef
 * engine exists, the open is recorded on the IO dispatcher at the end.
 */
package app.recipe.tools

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dashboard.ActionClickListener
import app.kb.RecipeSearchIndex
import app.work.MenuItemClickListener
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RecipeLoader(private val activity: RecipeDetailActivity, private val recipeId: String?) {
    /**
     * Safe to call from any dispatcher, because view work is moved to Main by withContext. Because
     * the recording job is launched inside that block, load only returns after the recording also
     * finishes.
     */
    suspend fun load() {
        val app = activity.app
        val catalog = app.getKitchenCatalog()
        // A null catalog, or an id it lacks, gives null here, so the search falls through to the
        // next source.
        val fromCatalog = catalog?.get(recipeId)
        // Catalog first, then the recipe index, then the locally saved recipes.
        val found: CatalogRecipe? = fromCatalog
            ?: (app.recipeSearchHolder.value as RecipeSearchIndex).recipesById[recipeId]?.let(activity::toCatalogRecipe)
            ?: activity.store?.loadSavedRecipes()?.firstOrNull { it.id == recipeId }?.let(activity::toCatalogRecipe)
        withContext(Dispatchers.Main) {
            // A finishing activity gets no binding, so a slow lookup cannot write into a screen
            // that is closing.
            if (activity.isFinishing) return@withContext
            // Only the title changes in this case; the rest of the layout stays as inflated.
            if (found == null) {
                activity.binding.titleText.setText(R.string.recipe_not_found)
                return@withContext
            }

            activity.catalogRecipe = found
            // A positive servings value already on the activity is kept; only zero or below takes
            // the recipe's default.
            if (activity.servings <= 0) activity.servings = found.recipe.servings
            val recipe = found.recipe
            val binding = activity.binding
            // Meta line colour and dot derive from the recipe family.
            binding.toolbar.title = found.displayTitle
            binding.plateArt.keepArtAspect = true
            binding.plateArt.setRecipe(found)
            // Blank parts are dropped, so cuisine "Thai" with a blank category gives "Thai", and
            // both present give "Thai · Soup".
            val meta = listOfNotNull(recipe.cuisine, recipe.category).filter { it.isNotBlank() }.joinToString(" \u00B7 ")
            binding.metaText.text = meta
            binding.metaText.setTextColor(found.family.deep)
            val dotColor = found.family.solid
            // Dot size is 10 dp in pixels, for example 20 px at density 2.0.
            val dot = (10 * activity.resources.displayMetrics.density).toInt()
            binding.metaText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(dotColor)
                    setSize(dot, dot)
                },
                null,
                null,
                null,
            )
            binding.titleText.text = found.displayTitle
            binding.descriptionText.text = recipe.description
            binding.descriptionText.visibility = if (recipe.description.isNullOrBlank()) View.GONE else View.VISIBLE
            // Each stat is dropped when missing, so 0 minutes, no difficulty and 520 calories give
            // just "520 kcal".
            val stats = listOfNotNull(
                found.minutes.takeIf { it > 0 }?.let { "$it min" },
                recipe.difficulty?.takeIf(String::isNotBlank),
                found.calories?.let { "$it kcal" },
            )
            binding.statsText.text = stats.joinToString(" \u00B7 ")
            binding.statsText.visibility = if (stats.isEmpty()) View.GONE else View.VISIBLE
            val tags = app.getChefBrain()?.kb?.dietSummary(found.slug).orEmpty()
            // The text is still set when the list is empty; it just stays hidden.
            binding.tagsText.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
            binding.tagsText.text = activity.getString(R.string.fmt_recipe_tags, tags.joinToString(", "))
            // The integer picks the action inside RecipeActionClickListener, so each button must
            // keep its own code.
            binding.primaryButton.setOnClickListener(RecipeActionClickListener(activity, found, 0))
            binding.secondaryAction.setOnClickListener(RecipeActionClickListener(activity, found, 1))
            // This checks the recipe's own servings, not the activity's servings value set above.
            val canUseLocalActions = recipe.servings > 0
            binding.favoriteButton.visibility = if (canUseLocalActions) View.VISIBLE else View.GONE
            binding.shareButton.visibility = if (canUseLocalActions) View.VISIBLE else View.GONE
            binding.favoriteButton.setOnClickListener(RecipeActionClickListener(activity, found, 2))
            binding.shareButton.setOnClickListener(RecipeActionClickListener(activity, found, 3))
            binding.printButton.setOnClickListener(RecipeActionClickListener(activity, found, 4))
            activity.renderIngredients(found)

            // Macro breakdown: calories plus protein/carbs/fat grams from the catalog, rendered as one
            // stacked colour bar (weighted by kcal share) plus a gram/percentage line. Hidden when unknown.
            val calories = found.calories
            val protein = found.grams("protein")
            val carbs = found.grams("carbs")
            val fat = found.grams("fat")
            // The section needs all four values; one missing value hides it entirely.
            if (calories != null && protein != null && carbs != null && fat != null) {
                binding.macroSection.visibility = View.VISIBLE
                binding.caloriesText.text = activity.getString(R.string.fmt_macro_calories, calories)
                // Energy uses 4 kcal per gram for protein and carbs and 9 for fat, so 30 g, 50 g
                // and 20 g give 120, 200 and 180 kcal.
                val proteinKcal = protein * 4
                val carbsKcal = carbs * 4
                val fatKcal = fat * 9
                val segments = listOf(
                    proteinKcal.toDouble() to R.color.mrc_protein,
                    carbsKcal.toDouble() to R.color.mrc_carbs,
                    fatKcal.toDouble() to R.color.mrc_fat,
                )
                // Old segments are removed first, so a second load does not stack new bars onto
                // the old ones.
                binding.macroBar.removeAllViews()
                val density = activity.resources.displayMetrics.density
                // Each segment's layout weight is its kcal, so widths are proportional. Segments
                // of zero kcal are skipped and get no view.
                segments.forEachIndexed { index, (kcal, colorRes) ->
                    if (kcal <= 0) return@forEachIndexed
                    val seg = View(activity)
                    val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, kcal.toFloat())
                    if (index > 0) lp.marginStart = (2 * density).toInt()
                    seg.layoutParams = lp
                    seg.background = GradientDrawable().apply {
                        cornerRadius = 4 * density
                        setColor(activity.getColor(colorRes))
                    }
                    binding.macroBar.addView(seg)
                }
                // The floor of 1 keeps the percentages finite when all macros are zero. With the
                // example above the total is 500, giving 24, 40 and 36 percent. Rounding can make
                // the three percentages miss 100 by one.
                val totalKcal = (proteinKcal + carbsKcal + fatKcal).coerceAtLeast(1.0)
                binding.macroDetailText.text = activity.getString(
                    R.string.fmt_macro_detail,
                    protein.roundToInt(), (proteinKcal / totalKcal * 100).roundToInt(),
                    carbs.roundToInt(), (carbsKcal / totalKcal * 100).roundToInt(),
                    fat.roundToInt(), (fatKcal / totalKcal * 100).roundToInt(),
                )
                // Screen readers read the same gram and percentage line that is shown under the
                // bar.
                binding.macroBar.contentDescription = binding.macroDetailText.text
            } else {
                binding.macroSection.visibility = View.GONE
            }

            // Each step in its own tappable card with a numbered badge.
            val stepsContainer = binding.stepsContainer
            // Clearing before adding keeps a repeated load from duplicating the cards.
            stepsContainer.removeAllViews()
            val density = activity.resources.displayMetrics.density
            // Blank steps are removed before numbering, so badges count only the steps that are
            // shown.
            val steps = recipe.steps.orEmpty().filter { it.isNotBlank() }
            if (steps.isEmpty()) {
                val empty = TextView(activity)
                empty.setText(R.string.detail_steps_empty)
                empty.setTextColor(activity.getColor(R.color.mrc_ink_soft))
                stepsContainer.addView(empty)
            } else {
                steps.forEachIndexed { index, step ->
                    val number = index + 1
                    val row = LinearLayout(activity)
                    row.orientation = LinearLayout.HORIZONTAL
                    row.background = activity.getDrawable(R.drawable.bg_step_card)
                    // Padding is 12 dp on three sides and 14 dp on the end side.
                    val pad = (12 * density).toInt()
                    row.setPadding(pad, pad, (14 * density).toInt(), pad)
                    val rowLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    rowLp.bottomMargin = (8 * density).toInt()
                    row.layoutParams = rowLp
                    row.isClickable = true
                    row.isFocusable = true

                    val badge = TextView(activity)
                    badge.text = number.toString()
                    badge.setTextColor(activity.getColor(R.color.mrc_pearl))
                    badge.textSize = 14f
                    badge.setTypeface(badge.typeface, Typeface.BOLD)
                    badge.gravity = Gravity.CENTER
                    badge.background = activity.getDrawable(R.drawable.bg_step_num)
                    val badgeSize = (30 * density).toInt()
                    badge.layoutParams = LinearLayout.LayoutParams(badgeSize, badgeSize)

                    val text = TextView(activity)
                    text.text = step
                    text.setTextColor(activity.getColor(R.color.mrc_navy))
                    text.textSize = 16f
                    text.setLineSpacing(3 * density, 1f)
                    text.setPadding(pad, (3 * density).toInt(), 0, 0)
                    // Zero width with weight 1 lets the step text take all width left beside the
                    // badge.
                    text.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

                    row.addView(badge)
                    row.addView(text)
                    // The card's description combines the number and the step text, since its two
                    // children are not read separately.
                    row.contentDescription = activity.getString(R.string.fmt_step_card_description, number, step)
                    // The listener gets both the row and its text view, so it can act on that card
                    // alone.
                    row.setOnClickListener(RecipeFavoriteClickListener(row, text, activity, found))
                    stepsContainer.addView(row)
                }
            }

            activity.updateSaveButton(recipe)
            // The code 16 selects the save behaviour inside ActionClickListener.
            binding.saveButton.setOnClickListener(ActionClickListener(16, activity, recipe))
            binding.toolbar.menu.clear()
            // The menu is cleared before adding item id 7, so it appears once however often the
            // screen loads.
            binding.toolbar.menu.add(0, 7, 0, R.string.recipe_menu_add_to_favorites)
            binding.toolbar.setOnMenuItemClickListener(MenuItemClickListener(2, activity, found))
            // The launch is a child of the withContext scope, so this recording keeps the block,
            // and load, from completing until it ends.
            app.getChefBrain()?.let { engine -> launch(Dispatchers.IO) {
                RecordRecipeOpenAction(engine, found, null).invokeSuspend(Unit)
            } }
        }
    }
}
