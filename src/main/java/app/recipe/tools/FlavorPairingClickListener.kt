/*
 * Handles the pairing screen's buttons by either closing it or adding comma-separated ingredients
 * from the input field. It then redraws the chips and reloads pairings.
 */
package app.recipe.tools

import android.view.View
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity

// Mode 0 closes the screen; any other mode adds the typed ingredients.
class FlavorPairingClickListener(
    private val activity: FlavorPairingActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 0) {
            activity.finish()
            return
        }
        val selectedIngredients = activity.selectedIngredients
        with(activity.binding) {
            val input = ingredientInput.text?.toString()?.trim() ?: ""
            ingredientInput.text?.clear()
            // Entries are trimmed and lowercased, and any entry under two characters is dropped.
            // For example, "Basil, a ,lemon" yields basil and lemon.
            val ingredients = input.split(",")
                .map { it.trim().lowercase() }
                .filter { it.length >= 2 }
            for (ingredient in ingredients) {
                // At most three ingredients are kept, and any extra entries are discarded because
                // the field has already been cleared.
                if (selectedIngredients.size >= 3) {
                    break
                }
                if (ingredient !in selectedIngredients) {
                    selectedIngredients += ingredient
                }
            }
        }
        activity.renderSelectedChips()
        activity.loadPairings()
    }
}
