/*
 * Puts one freshly loaded recipe into the shown list at index. It then records, caches and
 * redisplays the list under the same cache key.
 */
package lorvalin

import android.widget.Toast
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity

// Replaces the recipe at the given index with a freshly picked one.
class LorvaLinSwapCallback(
    private val activity: LorvaLinActivity,
    private val cacheKey: String,
    private val index: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val candidatesList = p1 as List<LorvaLinRecipe>
        // Only the first candidate is used. An empty list shows a failure toast and changes
        // nothing.
        val recipe = candidatesList.firstOrNull()
        if (recipe == null) {
            Toast.makeText(activity, R.string.chef_picks_regen_failed, 0).show()
            return
        }
        activity.excludedIds.add(recipe.id)
        // Works on a copy, so recipes is replaced only by showResults, not edited in place.
        val mutableList = activity.recipes.toMutableList()
        mutableList[index] = recipe
        activity.store.put(cacheKey, mutableList)
        activity.showResults(cacheKey, mutableList, false)
        Toast.makeText(activity, R.string.chef_picks_regenerated, 0).show()
    }
}
