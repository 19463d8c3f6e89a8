/*
 * Shows one recipe's full details, read from a JSON string that the launching intent puts under
 * EXTRA_RECIPE_JSON. If the extra is missing or cannot be parsed, the screen closes before any
 * content is set. Ingredient lists go through setList and steps through numbered, and both show
 * ct_none for an empty list.
 */
package com.torleria.nativeapp.ui.lorvalin

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.databinding.ActivityLorvaLinRecipeBinding
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import org.json.JSONObject

class LorvaLinRecipeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLorvaLinRecipeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLorvaLinRecipeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        binding.ctDetailBack.setOnClickListener { finish() }

        // runCatching turns a malformed string or a failure inside fromJson into null, the same as
        // a missing extra.
        val recipe = intent.getStringExtra(EXTRA_RECIPE_JSON)
            ?.let { runCatching { LorvaLinRecipe.fromJson(JSONObject(it)) }.getOrNull() }
        // finish only schedules the close, so the return is what stops the binding code below from
        // running.
        if (recipe == null) { finish(); return }

        binding.ctDetailTitle.text = recipe.title
        binding.ctDetailMeta.text = getString(R.string.ct_meta, recipe.totalMinutes, recipe.difficulty, recipe.servings)
        binding.ctDetailDescription.text = recipe.description
        binding.ctDetailDescription.visibility = if (recipe.description.isBlank()) View.GONE else View.VISIBLE
        binding.ctDetailSoonRow.text = getString(
            R.string.ct_uses_soon_section,
            recipe.expiringIngredientsUsed.joinToString(", "),
        )
        // Visibility follows usesExpiring alone, not whether the joined list is empty.
        binding.ctDetailSoonRow.visibility = if (recipe.usesExpiring) View.VISIBLE else View.GONE

        setList(binding.ctDetailPantry, recipe.pantryIngredientsUsed)
        setList(binding.ctDetailMissing, recipe.missingIngredients)
        setList(binding.ctDetailSubs, recipe.optionalSubstitutions)

        binding.ctDetailSteps.text = numbered(recipe.instructions)
        binding.ctDetailReason.text = recipe.matchReason.ifBlank { getString(R.string.ct_no_reason) }
    }

    private fun setList(view: TextView, items: List<String>) {
        // If every item is blank, for example ["", " "], the joined text is blank and shows
        // ct_none. The color stays secondary, though, because the list itself is not empty.
        view.text = items.joinToString("\n").ifBlank { getString(R.string.ct_none) }
        val colorRes = if (items.isEmpty()) R.color.text_muted else R.color.text_secondary
        view.setTextColor(ContextCompat.getColor(this, colorRes).let {
            ColorStateList.valueOf(it)
        })
    }

    // Prefixes each step with its number unless it already starts with one.
    private fun numbered(steps: List<String>): String {
        if (steps.isEmpty()) return getString(R.string.ct_none)
        // The index counts every step. For example, ["3. Stir", "Serve"] becomes "3. Stir\n2.
        // Serve".
        return steps.mapIndexed { i, s ->
            if (Regex("^\\d+[.)]").containsMatchIn(s)) s else "${i + 1}. $s"
        }.joinToString("\n")
    }

    companion object {
        /**
         * The launcher must store the recipe under this key, in the JSON form that
         * LorvaLinRecipe.fromJson reads.
         */
        const val EXTRA_RECIPE_JSON = "ct_recipe_json"
    }
}
