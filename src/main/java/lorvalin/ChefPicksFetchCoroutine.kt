/*
 * Gets Cook Tonight picks from the app's chef brain through ChefPicks.lorvaLin.
 */
package lorvalin

import com.torleria.nativeapp.data.ChefPicks
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.LorvaLinRequest
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity

suspend fun ChefPicksFetchCoroutine(
    activity: LorvaLinActivity,
    request: LorvaLinRequest,
    pantryItems: List<PantryItem>,
    count: Int,
    excludeIds: Set<String>
): List<LorvaLinRecipe>? {
    // No chef brain returns null without calling ChefPicks. LorvaLinPicksLoader turns that null
    // into a generic error toast.
    val chatEngine = activity.mrcApp.getChefBrain() ?: return null
    return ChefPicks.lorvaLin(chatEngine, request, pantryItems, count, excludeIds)
}
