/*
 * Shows a flavor pairing screen: the user builds a list of selected ingredients, shown as closable
 * chips, and the screen lists what pairs with them. loadPairings clears the results container and
 * then takes one of two paths. With nothing selected it shows a hint and starter ingredient chips.
 * Otherwise it asks FlavorEngine for pairings on the IO dispatcher, then on the main thread groups
 * them by strength into up to three sections of cards built by addPairingSection. Nothing observes
 * selectedIngredients, so after it changes, renderSelectedChips and loadPairings must be called to
 * update the chips and results.
 */
package com.torleria.nativeapp.ui.tools

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.torleria.nativeapp.databinding.ActivityFlavorPairingBinding as ActivityBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import app.dashboard.ActionClickListener
import app.kb.ActionLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.torleria.nativeapp.tools.FlavorEngine
import com.torleria.nativeapp.tools.FlavorEngine.Pairing
import app.recipe.tools.FlavorPairingClickListener
import app.recipe.tools.ToolEditorActionListener
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import widgets.SectionViews

/**
 * Flavor pairing reference: pick ingredients and see what pairs well with them.
 */
class FlavorPairingActivity : AppCompatActivity() {

    lateinit var binding: ActivityBinding
    lateinit var app: MrcApp
    /**
     * Taken from the application's flavorEngineHolder in onCreate; the cast throws if that
     * holder's value is not a FlavorEngine.
     */
    lateinit var engine: FlavorEngine

    /**
     * Read on the main thread by renderSelectedChips and loadPairings; the background lookup gets
     * a copy, not this list.
     */
    val selectedIngredients = ArrayList<String>()

    /**
     * The in-flight lookup, kept so the next loadPairings can cancel it before clearing the
     * results.
     */
    private var pairingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_flavor_pairing, null, false)
        val addButton = requireChild<MaterialButton>(view, R.id.addButton)
        val searchInput = requireChild<TextInputEditText>(view, R.id.ingredientInput)
        val sectionContainer = requireChild<LinearLayout>(view, R.id.results)
        val chipGroup = requireChild<ChipGroup>(view, R.id.tags)
        val toolbar = requireChild<MaterialToolbar>(view, R.id.toolbar)
        val root = view as LinearLayout
        binding = ActivityBinding(root, addButton, searchInput, sectionContainer, chipGroup, toolbar)
        setContentView(root)

        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener(FlavorPairingClickListener(this, 0))

        app = application as MrcApp
        // Set before loadPairings runs below, since both of its branches call into engine.
        engine = app.flavorEngineHolder.value as FlavorEngine

        // ── Ingredient input ──────────────────────────────────────────────
        binding.addButton.setOnClickListener(FlavorPairingClickListener(this, 1))
        binding.searchInput.setOnEditorActionListener(ToolEditorActionListener(this, 0))

        // ── Load defaults ─────────────────────────────────────────────────
        loadPairings()
    }

    /**
     * Removes the old chips and then adds one per ingredient, so repeated calls never duplicate
     * them; each close icon gets an ActionClickListener with code 14 and that chip's ingredient
     * text.
     */
    fun renderSelectedChips() {
        binding.chipGroup.removeAllViews()
        selectedIngredients.forEach { ingredient ->
            val chip = Chip(this, null).apply {
                text = ingredient
                isCloseIconVisible = true
                setTextColor(getColor(R.color.text_primary))
                setCloseIconTintResource(R.color.text_tertiary)
                setOnCloseIconClickListener(ActionClickListener(14, this@FlavorPairingActivity, ingredient))
            }
            binding.chipGroup.addView(chip)
        }
    }

    /**
     * Density turns dp into pixels: at 2.0, the starter section's 20dp top padding becomes 40 px.
     */
    fun loadPairings() {
        val density = resources.displayMetrics.density
        // Once cancelled, a previous lookup's withContext block throws CancellationException
        // instead of appending stale sections after the clear below.
        pairingJob?.cancel()
        binding.sectionContainer.removeAllViews()

        if (selectedIngredients.isEmpty()) {
            // Nothing selected yet: show a hint and starter ingredients
            binding.sectionContainer.addView(createMessageView(getString(R.string.flavor_pairing_hint), density))
            // Show a few common starting points
            val flavorDbAvailable = try { engine.availableIngredients().toSet() }
                catch (e: Throwable) { emptySet<String>() }
            // Any failure from the engine gives an empty set, which lets every entry of
            // INGREDIENTS through; otherwise only known starters remain, e.g. an available set of
            // tomato, basil and rice leaves tomato and basil, in list order.
            val starterIngredients = INGREDIENTS.filter { ing ->
                flavorDbAvailable.isEmpty() || flavorDbAvailable.contains(ing)
            }
            binding.sectionContainer.addView(SectionViews.chipSection(this, getString(R.string.label_common_ingredients), starterIngredients, ActionLambda(5, this)).apply { setPadding(0, (20 * density).toInt(), 0, 0) })
            return
        }

        // The IO coroutine reads this copy, so chips added or removed meanwhile cannot change the
        // list under it.
        val ingredientsSnapshot = ArrayList(selectedIngredients)
        // lifecycleScope cancels this job when the activity is destroyed; pairingsFor runs off the
        // main thread, and only the withContext(Main) block touches views.
        pairingJob = lifecycleScope.launch(Dispatchers.IO) {
            val pairings = engine.pairingsFor(ingredientsSnapshot)
            withContext(Dispatchers.Main) {
                if (pairings.isEmpty()) {
                    binding.sectionContainer.addView(
                        createMessageView(
                            "No pairings found for these ingredients. Try different items.",
                            density
                        )
                    )
                    return@withContext
                }

                // The filters are independent, so a pairing whose strengths hold both excellent
                // and good is listed under both of the first two sections.
                val highlyRecommended = pairings.filter { p ->
                    p.strengths.any { it == "excellent" }
                }
                val wellRecommended = pairings.filter { p ->
                    p.strengths.any { it == "good" }
                }
                // all() is true for an empty strengths list, so such a pairing lands here, while
                // one holding other values, alone or mixed with works, matches none of the three
                // groups. The groups are then added in this fixed order.
                val otherPairings = pairings.filter { p ->
                    p.strengths.all { it == "works" }
                }

                // ── Highly Recommended ────────────────────────────────────
                addPairingSection(this@FlavorPairingActivity, getString(R.string.label_highly_recommended), highlyRecommended, density)

                // ── Well Recommended ──────────────────────────────────────
                addPairingSection(this@FlavorPairingActivity, getString(R.string.label_well_recommended), wellRecommended, density)

                // ── Also Works ────────────────────────────────────────────
                addPairingSection(this@FlavorPairingActivity, getString(R.string.label_also_works), otherPairings, density)
            }
        }
    }

    /**
     * Builds the grey 14sp text used for the empty-selection hint and for the no-results message.
     */
    fun createMessageView(text: String, density: Float): TextView = TextView(this).apply {
        this.text = text
        setTextColor(getColor(R.color.text_tertiary))
        textSize = 14f
        setPadding(0, (8 * density).toInt(), 0, 0)
    }

    /** Finds a required child view, failing with the view's resource name when it is missing. */
    private fun <T : View> requireChild(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    companion object {
        /** Common ingredients for starter suggestions */
        val INGREDIENTS = listOf(
            "tomato",
            "basil",
            "garlic",
            "lemon",
            "chicken",
            "salmon",
            "mushroom",
            "lamb",
            "eggplant",
            "yogurt",
            "chocolate",
            "coffee",
            "mint",
            "sumac",
        )

        // Appends a bold header and one card per pairing straight into
        // activity.binding.sectionContainer, so it must run on the main thread after binding is
        // set; an empty list adds nothing, not even the header.
        fun addPairingSection(activity: FlavorPairingActivity, title: String, pairings: List<Pairing>, density: Float) {
            if (pairings.isEmpty()) return

            // Section header
            activity.binding.sectionContainer.addView(TextView(activity).apply {
                text = title
                setTextColor(activity.getColor(R.color.text_primary))
                textSize = 16f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, (16 * density).toInt(), 0, (6 * density).toInt())
            })

            // Individual pairing cards
            pairings.forEach { pairing ->
                val card = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(
                        (14 * density).toInt(), (14 * density).toInt(),
                        (14 * density).toInt(), (14 * density).toInt()
                    )
                    background = GradientDrawable().apply {
                        // A 12dp radius and 1dp stroke, converted with the card's own resources;
                        // the stroke width truncates, so a density of 0.75 gives a 0 px stroke.
                        cornerRadius = 12 * resources.displayMetrics.density
                        setColor(activity.getColor(R.color.card_bg))
                        setStroke(
                            (1 * resources.displayMetrics.density).toInt(),
                            activity.getColor(R.color.divider)
                        )
                    }
                }

                // Name + strength dots
                card.addView(TextView(activity).apply {
                    // Only the first strength sets the dots, and an empty list counts as works:
                    // strengths of good then excellent show two dots, though that pairing also
                    // sits under Highly Recommended.
                    val dots = when (pairing.strengths.firstOrNull() ?: "works") {
                        "excellent" -> "●●●"
                        "good" -> "●●"
                        else -> "●"
                    }
                    text = "$dots ${pairing.name}"
                    setTextColor(activity.getColor(R.color.text_primary))
                    textSize = 16f
                    setTypeface(typeface, Typeface.BOLD)
                })

                // Notes
                val noteText = pairing.notes.firstOrNull()
                card.addView(TextView(activity).apply {
                    // Only the first note is shown, minus everything up to its first ": ", so
                    // "tomato: bright acid" shows "bright acid"; a note without that separator is
                    // shown whole.
                    text = if (noteText != null) noteText.substringAfter(": ") else "Pairs well with your ingredients."
                    setTextColor(activity.getColor(R.color.text_secondary))
                    textSize = 14f
                    setPadding(0, (4 * density).toInt(), 0, 0)
                    setLineSpacing(2f, 1f)
                })

                // Cuisine tags
                val cuisines = pairing.cuisines
                // isNullOrEmpty also smart-casts cuisines to non-null for the join below; no line
                // is added when it is null or empty.
                if (!cuisines.isNullOrEmpty()) {
                    card.addView(TextView(activity).apply {
                        text = "Cuisines: ${cuisines.joinToString(", ")}"
                        setTextColor(activity.getColor(R.color.text_hint))
                        textSize = 12f
                        setPadding(0, (4 * density).toInt(), 0, 0)
                    })
                }

                card.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = (10 * density).toInt() }

                activity.binding.sectionContainer.addView(card)
            }
        }
    }
}
