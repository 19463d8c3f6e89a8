package app.recipe.tools

import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import app.pairing.Result

/**
 * Adds pairing output to resultsContainer. A null result adds a single "No pairings found."
 * message; otherwise four titled sections are added in a fixed order: complementary, contrasting,
 * regional, then bold.
 */
fun FlavorPairingActivity.showPairingResults(result: Result?, size: Float) {
    with(binding) {
        if (result == null) {
            resultsContainer.addView(createMessageView("No pairings found.", size))
        } else {
            addPairingSection("Complementary — shared flavors", result.complementary, size)
            addPairingSection("Contrasting — balance", result.contrasting, size)
            addPairingSection("Regional classics", result.regional, size)
            addPairingSection("Bold / unexpected", result.bold, size)
        }
    }
}
