package app.recipe.tools

import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FlavorPairingActivity.loadPairingResults(size: Float) {
    // Warm up the flavor data when nothing is loaded yet; failures are ignored.
    if (app.flavorRepository().flavorDbSync().isEmpty()) {
        // A failed warm-up is swallowed and suggestion still runs.
        runCatching { app.flavorRepository().warmUp() }
    }
    val result = try {
        engine.suggest(selectedIngredients)
    } catch (e: Exception) {
        null
    }
    // The views are only touched on the main thread.
    withContext(Dispatchers.Main) {
        showPairingResults(result, size)
    }
}
