/*
 * Handles the result of a picks load when kind is 0: an empty list shows the empty-pantry view and
 * hides the results. Otherwise it records the picks, caches them and shows them. Any other kind
 * only removes the given Runnable from the given Handler.
 */
package lorvalin

import android.os.Handler
import android.view.View
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity

class LorvaLinPicksCallback(
    private val kind: Int,
    private val owner: Any,
    private val argument: Any
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val activity = owner as LorvaLinActivity
                val cacheKey = argument as String
                val picks = p1 as List<LorvaLinRecipe>
                if (picks.isEmpty()) {
                    activity.binding.emptyPantryView.visibility = View.VISIBLE
                    activity.binding.resultsContainer.visibility = View.GONE
                } else {
                    for (recipe in picks) {
                        // Every shown id goes into excludedIds before caching. An empty list adds
                        // nothing and leaves the store untouched.
                        activity.excludedIds.add(recipe.id)
                    }
                    activity.store.put(cacheKey, picks)
                    activity.showResults(cacheKey, picks, false)
                }
            }
            else -> {
                (owner as Handler).removeCallbacks(argument as Runnable)
            }
        }
    }
}
