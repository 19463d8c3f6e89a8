/*
 * Runs one substitute lookup and hands the result to RenderSubstitutesTask on the main thread. An
 * empty substitution database is first loaded through warmUp, and a failed load is ignored. A
 * failed search becomes a null, not-found result. Cancellation is always rethrown so the coroutine
 * can stop.
 */
package app.recipe.tools

import com.torleria.nativeapp.ui.tools.SubstitutionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class SubstituteSearchTask(
    private val activity: SubstitutionActivity,
    private val ingredient: String,
    private val ratio: Double?,
    private val unit: String,
    private val requestId: Int,
) {
    suspend fun run() {
        if (activity.app.corpus.subDbSync().isEmpty()) {
            try {
                activity.app.corpus.warmUp()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
            }
        }
        val result =
            try {
                // With no ratio given, the search scales by 1.0.
                activity.engine.search(ingredient, ratio ?: 1.0, unit)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        withContext(Dispatchers.Main) {
            RenderSubstitutesTask(requestId, activity, result, ingredient, unit).run()
        }
    }
}
