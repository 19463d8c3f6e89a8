/*
 * Shows one recipe's ingredients as a checklist scaled to a chosen number of servings, and a save
 * button backed by a local store tied to the current identity scope. onCreate builds the view
 * binding, resolves the store, restores checked rows and servings from saved state, then starts
 * RecipeLoader on the IO dispatcher with the "recipe_id" extra. onResume resolves the scope again
 * and refreshes the save label, because the store can change while the screen is hidden.
 * renderIngredients rebuilds every row from checkedIngredients, servings and formatIngredientLine.
 * IngredientCheckListener gets this activity and a row index.
 */
package com.torleria.nativeapp.ui.tools

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.art.PlateArtView
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.LocalIdentityScope
import com.torleria.nativeapp.data.LocalStore
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivityRecipeDetailBinding as RecipeDetailBinding
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import app.recipe.QuantityFormatter
import app.recipe.tools.IngredientCheckListener
import app.recipe.tools.RecipeLoader
import app.premium.PremiumGate

class RecipeDetailActivity : AppCompatActivity() {
    lateinit var binding: RecipeDetailBinding

    lateinit var app: MrcApp
    /**
     * Stays null until refreshLocalStore makes a store, and is replaced whenever the resolved
     * scope changes, so callers reach it through safe calls.
     */
    var store: LocalStore? = null
    private lateinit var session: SessionManager
    /**
     * Last resolved scope, compared on each refresh so a new LocalStore is built only when the
     * scope differs.
     */
    var scopeKey: String? = null

    private var recipe: CatalogRecipe? = null
    /**
     * Target serving count; saved under "servings" and used as the numerator of the scaling factor
     * in formatIngredientLine.
     */
    var servings = DEFAULT_VALUE
    private var recipeLoaded = false
    private var imageLoadingJobList: Job? = null
    var dialog: AlertDialog? = null
    /**
     * Indices into the recipe's ingredient list that are ticked; saved under "checked" so ticks
     * survive recreation and every re-render.
     */
    val checkedIngredients = HashSet<Int>()
    /** The recipe RecipeLoader found; the save and PDF handlers read it. */
    var catalogRecipe: CatalogRecipe? = null
    /** Set by the first step-card tap, so the "cook" signal is sent once. */
    var cookRecorded = false
    /** The premium gate of a custom recipe card, made once. */
    var pendingJob: PremiumGate? = null

    /**
     * Needs session and app to be set first; a first call with a non-null scope always builds a
     * store, since scopeKey starts null.
     */
    private fun refreshLocalStore() {
        val scope = LocalIdentityScope.resolve(session, app.getApiClient().cookieJar)
        if (scope != scopeKey) {
            scopeKey = scope; store = LocalStore(this, scope)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached; the root is installed later by setContentView.
        val view = layoutInflater.inflate(2131558439, null, false)

        // Any listed view missing from the layout fails onCreate at once, naming that view's
        // resource.
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Arguments are positional, so their order must follow the binding constructor's
        // parameters.
        binding = RecipeDetailBinding(
            view as LinearLayout,
            requireView<MaterialButton>(2131361889),
            requireView<MaterialButton>(2131361997),
            requireView<TextView>(2131362061),
            requireView<TextView>(2131362068),
            requireView<LinearLayout>(2131362104),
            requireView<LinearLayout>(2131362105),
            requireView<TextView>(2131362106),
            requireView<TextView>(2131362107),
            requireView<LinearLayout>(2131362206),
            requireView<TextView>(2131362214),
            requireView<TextView>(2131362263),
            requireView<PlateArtView>(2131362412),
            // the scroll view must be present but is not kept in the binding
            requireView<MaterialButton>(2131362473).also { requireView<NestedScrollView>(2131362483) },
            requireView<TextView>(2131362504),
            requireView<ImageButton>(2131362506),
            requireView<ImageButton>(2131362507),
            requireView<LinearLayout>(2131362567),
            requireView<TextView>(2131362618),
            requireView<MaterialToolbar>(2131362633),
            requireView<TextView>(2131362688)
        )
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        binding.toolbar.setNavigationOnClickListener() {
            finish()
        }
        app = application as MrcApp
        // The session must exist before refreshLocalStore, which reads it to resolve the scope.
        session = SessionManager(this)
        refreshLocalStore()
        if (savedInstanceState != null) {
            checkedIngredients.addAll(
                savedInstanceState.getIntegerArrayList("checked") ?: arrayListOf()
            )
        }
        // With saved state, a missing key reads as 0; without it, DEFAULT_VALUE is used.
        servings = savedInstanceState?.getInt("servings") ?: DEFAULT_VALUE

        // May be null when the extra is absent; it is passed to the loader unchanged.
        val id = intent.getStringExtra("recipe_id")
        // Runs off the main thread inside lifecycleScope, so the work is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) { RecipeLoader(this@RecipeDetailActivity, id).load() }
    }

    override fun onDestroy() {
        // Dismissing first keeps an open dialog from outliving the activity's window.
        dialog?.dismiss()
        dialog = null
        imageLoadingJobList = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshLocalStore()
        // The save label follows the store; the save button's listener reads the store on click.
        catalogRecipe?.let { updateSaveButton(it.recipe) }
        recipe?.let { r ->
            updateSaveButton(r.recipe)
            // The listener is set again on each resume, so each tap toggles the saved state in
            // whichever store is current.
            binding.saveButton.setOnClickListener {
                store?.toggleRecipeSaved(r.recipe)
                updateSaveButton(r.recipe)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The set is copied into an ArrayList because the Bundle stores integer lists only as
        // ArrayList; order is not kept.
        outState.putIntegerArrayList("checked", ArrayList(checkedIngredients))
        outState.putInt("servings", servings)
    }

    /**
     * The slug comes from the recipe's slug, else its title, else "recipe", and is then slugified;
     * for example, a null slug with the title "Pea Soup" slugifies "Pea Soup". A null title
     * becomes an empty display title.
     */
    fun toCatalogRecipe(recipe: Recipe) = CatalogRecipe(
        recipe,
        KitchenCatalog.slugify(
            recipe.slug
                ?: recipe.title
                ?: "recipe"
        ),
        recipe.title
            .orEmpty(),
        KitchenCatalog.familyOf(recipe.cuisine)
    )


    /**
     * A null store, or a recipe not stored as saved, shows the plain save label.
     */
    fun updateSaveButton(recipe: Recipe) {
        binding.saveButton.setText(
            getString(
                if (store?.isRecipeSaved(recipe.id, ) == true) R.string.saved
                else R.string.save
            )
        )
    }
    fun renderIngredients(catalogRecipe: CatalogRecipe) {
        binding.servingsText.text = if (catalogRecipe.recipe.servings > DEFAULT_VALUE) getString(R.string.serves_n, servings) else ""
        // Together these keep servings within 1 to 24: at 24 the increase button is disabled, and
        // at 1 the decrease button is.
        binding.decreaseButton.isEnabled = servings > 1
        binding.increaseButton.isEnabled = servings < 24
        // Rows are rebuilt from scratch each call, so checked state must come from
        // checkedIngredients and not from the old views.
        binding.ingredientsContainer.removeAllViews()
        // Converts dp to pixels; at density 2.0 the 44 dp minimum height becomes 88 px.
        val density = resources.displayMetrics.density
        catalogRecipe.recipe.ingredients.orEmpty().indices.forEach { index ->
            val item = CheckBox(this).apply {
                text = SpannableStringBuilder().apply {
                    val line = formatIngredientLine(catalogRecipe, index)
                    // The scaled amount and unit are bold and followed by a space, and skipped
                    // entirely when empty so the name has no leading space.
                    if (line.isNotEmpty()) { append(line, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); append(' ') }
                    append(catalogRecipe.recipe.ingredients.orEmpty()[index].name.orEmpty())
                    val note = catalogRecipe.recipe.ingredients.orEmpty()[index].notes?.takeIf { it.isNotBlank() }
                    if (note != null) {
                        append(
                            ", $note", ForegroundColorSpan(getColor(R.color.ink_muted)),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                textSize = 15f; setLineSpacing(0f, 1.15f)
                setTextColor(getColor(R.color.ink)); buttonTintList = ContextCompat.getColorStateList(this@RecipeDetailActivity, 2131100648)
                minHeight = (44 * density).toInt(); setPadding((8 * density).toInt(), (6 * density).toInt(), 0, (6 * density).toInt())
                // The checked state is set before the listener is attached below, so building a
                // row does not fire the listener.
                isChecked = index in checkedIngredients
                // Ticked rows are struck through and dimmed; unticked rows have the strike flag
                // cleared.
                paintFlags = if (isChecked) paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                alpha = if (isChecked) 0.55f else 1f
                setOnCheckedChangeListener(IngredientCheckListener(this@RecipeDetailActivity, index))
            }
            binding.ingredientsContainer.addView(item)
        }
    }
    fun formatIngredientLine(
        recipe: CatalogRecipe,
        index: Int
    ): String {
        val ing = recipe.recipe.ingredients.orEmpty()[index]
        // A recipe serving 4 shown for 6 gives 1.5; if either count is 0 or less the amounts stay
        // unscaled at 1.0.
        val factor = if (recipe.recipe.servings <= 0 || servings <= 0) 1.0 else servings / recipe.recipe.servings.toDouble()
        val parsed = QuantityFormatter.parseAmount(ing.amount)
        // At factor 1.0 the original amount text is kept verbatim rather than reformatted.
        val amount = if (factor == 1.0) ing.amount.orEmpty() else QuantityFormatter.formatAmount(factor, ing.amount).orEmpty()
        // The unit is pluralized from the scaled number only when the amount parsed; for example,
        // a parsed 1 at factor 2.0 passes 2.0.
        val unit = if (parsed != null && factor != 1.0) QuantityFormatter.pluralize(parsed * factor, ing.unit) else ing.unit
        // Blank parts are dropped, so an ingredient with no amount or unit yields an empty string.
        return listOf(amount, unit.orEmpty()).filter { it.isNotBlank() }.joinToString(" ")
    }
    companion object {
  /**
   * Initial servings, and the threshold a recipe's servings must exceed for the serves text to
   * show.
   */
  const val DEFAULT_VALUE = 0
    }
}
