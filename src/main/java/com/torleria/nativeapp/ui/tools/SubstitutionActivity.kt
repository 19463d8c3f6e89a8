/*
 * Screen that takes an ingredient, an amount and a unit, checks them, and starts a background
 * substitution search. onCreate builds the view binding by hand, wires the toolbar, the button and
 * the keyboard search action, and fills the results area with a hint and a chip list of preset
 * ingredients filtered by what the engine reports. search() cancels any running job, tags the new
 * request with an incremented searchId, and runs SubstituteSearchTask on Dispatchers.Default with
 * this activity. createMessageView and createItemView are helpers that build styled TextViews.
 */
package com.torleria.nativeapp.ui.tools

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.databinding.ActivitySubstitutionBinding as ActivityBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import app.recipe.tools.SubstituteSearchTask
import app.recipe.tools.SubstitutionClickHandler
import com.torleria.nativeapp.tools.SubstitutionEngine
import widgets.SectionViews

class SubstitutionActivity : AppCompatActivity() {

    lateinit var binding: ActivityBinding
    lateinit var app: MrcApp
    lateinit var engine: SubstitutionEngine

    /**
     * Incremented by each search() call; the value current when a search starts is passed to its
     * task, so each request carries its own number.
     */
    var searchId = 0
    /**
     * Handle to the running search, cancelled at the start of the next search() call.
     */
    var searchJob: Deferred<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558444, null, false)
        // Builds the exception thrown when a required child view is absent, naming the id through
        // its resource name.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Every lookup must succeed before the binding is built; the first missing view aborts
        // onCreate with that exception.
        val searchButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131362126)
            ?: throw missingView(2131362126)
        val ingredientInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131362203)
            ?: throw missingView(2131362203)
        val amountInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131362432)
            ?: throw missingView(2131362432)
        val resultsLayout = ViewBindings.findChildViewById<LinearLayout>(view, 2131362455)
            ?: throw missingView(2131362455)
        val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, 2131362633)
            ?: throw missingView(2131362633)
        val unitInput = ViewBindings.findChildViewById<TextInputEditText>(view, 2131362661)
            ?: throw missingView(2131362661)
        // The inflated root itself serves as the binding root, so it must be a LinearLayout or the
        // cast throws ClassCastException.
        val rootLayout = view as LinearLayout
        binding = ActivityBinding(rootLayout, searchButton, ingredientInput, amountInput, resultsLayout, toolbar, unitInput)
        setContentView(rootLayout)
        binding.root.applyEdgeToEdgeInsets()

        binding.toolbar.setNavigationOnClickListener(SubstitutionClickHandler(this, 0))
        app = application as MrcApp
        // The holder's value is cast; anything other than a SubstitutionEngine throws
        // ClassCastException here.
        engine = app.substitutionEngineHolder.value as SubstitutionEngine

        binding.searchButton.setOnClickListener(SubstitutionClickHandler(this, 1))
        // Returning true only for the search action consumes it; other editor actions fall through
        // to default handling.
        binding.ingredientInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }

        // Results start with the hint message, and the preset chips are appended below it.
        binding.resultsLayout.removeAllViews()
        binding.resultsLayout.addView(
            createMessageView(getString(R.string.subs_hint))
        )

        // Show chip-style selectors for common ingredients that have substitutions.
        val availableKeys: Set<String> = try {
            // Any failure from the engine is swallowed and treated as having no known ingredients.
            engine.availableIngredients().toSet()
        } catch (_: Throwable) {
            emptySet()
        }
        // With no known keys, every preset is offered.
        val presetList = INGREDIENTS.filter { it in availableKeys || availableKeys.isEmpty() }
        val density = resources.displayMetrics.density
        val selectorView = SectionViews.chipSection(
            this,
            getString(R.string.subs_common_ingredients),
            presetList
        ) { ingredient: String ->
            binding.ingredientInput.setText(ingredient)
            // The chip fills the ingredient field first, so search() reads the chosen name.
            search()
        }
        // Top padding of 20 dp in pixels: at density 2.0 this is 40, and toInt drops any fraction.
        selectorView.setPadding(0, (20 * density).toInt(), 0, 0)
        binding.resultsLayout.addView(selectorView)
    }

    fun search() {
        // Any previous job is cancelled even if this call later returns early on bad input.
        searchJob?.cancel()
        val thisSearch = ++searchId
        binding.searchButton.isEnabled = true
        binding.amountInput.error = null

        // Null text becomes an empty string, which shows the prompt instead of starting a search.
        val ingredientQ = binding.ingredientInput.text?.toString()?.trim().orEmpty()
        if (ingredientQ.isEmpty()) {
            binding.resultsLayout.removeAllViews()
            binding.resultsLayout.addView(
                createMessageView("Type an ingredient (e.g. butter, buttermilk, eggs).")
            )
            return
        }

        val amountStr = binding.amountInput.text?.toString()?.trim().orEmpty()
        // A blank amount defaults to 1.0, and unparseable text gives null. For example, "2"
        // passes, "0.1" and "abc" fail with the field error, and "NaN" parses but fails the
        // isFinite check.
        val numericAmount = if (amountStr.isEmpty()) 1.0 else amountStr.toDoubleOrNull()
        if (numericAmount == null || !numericAmount.isFinite() || numericAmount < 0.25 || numericAmount > 100) {
            binding.amountInput.error = "Enter an amount from 0.25 to 100"
            binding.amountInput.requestFocus()
            return
        }

        // The unit is passed on as typed, possibly empty, with no validation.
        val unit = binding.unitInput.text?.toString()?.trim().orEmpty()

        binding.resultsLayout.removeAllViews()
        // The button stays disabled while the job runs; search() re-enables it at the start of its
        // next call.
        binding.searchButton.isEnabled = false

        // The task gets this activity, the checked inputs and this request's number, and runs off
        // the main thread; lifecycleScope cancels the job when the activity is destroyed.
        searchJob = lifecycleScope.async(Dispatchers.Default) {
            SubstituteSearchTask(this@SubstitutionActivity, ingredientQ, numericAmount, unit, thisSearch).run()
        }
    }

    fun createMessageView(text: String): TextView {
        return TextView(this).apply {
            this.text = text
            setTextColor(getColor(R.color.onSurfaceVariant))
            textSize = 15f
        }
    }

    /**
     * textColor is a color resource id resolved through getColor, not a color value; the 4 dp top
     * padding is 12 px at density 3.0.
     */
    fun createItemView(text: String, textColor: Int, density: Float): TextView {
        return TextView(this).apply {
            this.text = text
            setTextColor(getColor(textColor))
            textSize = 13f
            setLineSpacing(2f, 1f)
            setPadding(0, (4 * density).toInt(), 0, 0)
        }
    }

    companion object {
        /**
         * Fixed preset order for the chips; onCreate keeps only the entries the engine lists, or
         * all of them when it lists none.
         */
        val INGREDIENTS = listOf(
            "butter", "egg", "buttermilk", "milk", "heavy cream", "sour cream",
            "yogurt", "all-purpose flour", "brown sugar", "honey", "cornstarch",
            "soy sauce", "vanilla extract", "garlic"
        )
    }
}
