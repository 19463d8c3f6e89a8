/*
 * Handles taps on the unit converter screen by either closing it or converting. A conversion reads
 * the amount, the two unit names and an optional ingredient from the activity's binding, and
 * computes the result from the UnitConversions tables. It then shows either the result line or a
 * message and hides the other view. Units of the same kind convert through their factors alone,
 * while weight-to-volume conversions go through grams and an ingredient density.
 */
package app.recipe.tools

import android.view.View
import com.torleria.nativeapp.ui.tools.ConverterActivity
import app.pairing.UnitConversions

// Mode 0 closes the screen; any other mode runs the conversion.
class ConverterClickListener(
    private val activity: ConverterActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The mode is checked first, so the close action never reads or validates any input.
        if (mode == 0) {
            activity.finish()
            return
        }
        with(activity.binding) {
            // The amount is null for an empty field or for text that is not a plain decimal, such
            // as "1/2", and no conversion is attempted.
            val amount = amountInput.text?.toString()?.toDoubleOrNull()
            if (amount == null) {
                resultView.visibility = View.GONE
                messageView.text = "Enter a numeric amount."
                messageView.visibility = View.VISIBLE
                return
            }

            val from = fromUnitInput.text.toString()
            val to = toUnitInput.text.toString()
            // A blank field becomes null, but text made only of spaces stays non-null and is
            // passed to matchIngredient.
            val ingredient = ingredientInput.text?.toString()?.takeIf { it.isNotEmpty() }
            // This is true only when both units are in the same table, so mixed or unrecognised
            // units fall through to the ingredient branch.
            val sameType = (UnitConversions.isVolumeUnit(from) && UnitConversions.isVolumeUnit(to)) ||
                (UnitConversions.isWeightUnit(from) && UnitConversions.isWeightUnit(to))

            val result: Double? = when {
                // Example: with a from factor of 240 and a to factor of 15, an amount of 1 gives 1
                // × 240 / 15 = 16. A unit missing from the table counts as factor 1.0.
                sameType && UnitConversions.isVolumeUnit(from) ->
                    amount * (UnitConversions.volumeUnits[from] ?: 1.0) / (UnitConversions.volumeUnits[to] ?: 1.0)
                sameType && UnitConversions.isWeightUnit(from) ->
                    amount * (UnitConversions.weightUnits[from] ?: 1.0) / (UnitConversions.weightUnits[to] ?: 1.0)
                else -> {
                    val key = UnitConversions.matchIngredient(ingredient)
                    if (key == null) {
                        null
                    } else {
                        // Ingredient density in grams per millilitre (236.59 ml per cup).
                        val gPerMl = UnitConversions.ingredientDensities[key]!!.gramsPerCup / 236.59
                        // Weight factors act as grams per unit and volume factors as millilitres,
                        // because the volume path multiplies by grams per millilitre. With
                        // gramsPerCup 120, gPerMl ≈ 0.507.
                        val grams = when {
                            UnitConversions.isWeightUnit(from) ->
                                amount * (UnitConversions.weightUnits[from] ?: 1.0)
                            UnitConversions.isVolumeUnit(from) ->
                                amount * (UnitConversions.volumeUnits[from] ?: 1.0) * gPerMl
                            else -> null
                        }
                        when {
                            grams == null -> null
                            UnitConversions.isWeightUnit(to) ->
                                grams / (UnitConversions.weightUnits[to] ?: 1.0)
                            UnitConversions.isVolumeUnit(to) ->
                                grams / gPerMl / (UnitConversions.volumeUnits[to] ?: 1.0)
                            else -> null
                        }
                    }
                }
            }

            // The ingredient hint appears only when the units differ in kind and the ingredient
            // field is blank. Every other failure shows the generic message.
            if (result == null) {
                resultView.visibility = View.GONE
                messageView.text = if (!sameType && ingredient == null) {
                    "Name an ingredient (e.g. “flour”) for weight ↔ volume."
                } else {
                    "Unsupported conversion."
                }
                messageView.visibility = View.VISIBLE
                return
            }

            resultView.text =
                "${UnitConversions.formatAmount(amount)} $from = ${UnitConversions.formatAmount(result)} $to"
            resultView.visibility = View.VISIBLE
            // The ingredient is matched again here, so the density note also appears after a
            // same-kind conversion whenever the ingredient field names a known ingredient.
            messageView.text = UnitConversions.matchIngredient(ingredient)
                ?.let { "Using density for $it (${UnitConversions.ingredientDensities[it]!!.gramsPerCup} g/cup)." }
                ?: ""
            messageView.visibility = if (messageView.text.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
