/*
 * The fetch runs on Dispatchers.IO, and the rest continues on the caller's dispatcher. Non-null
 * picks go to onResult, whether LorvaLinPicksCallback or LorvaLinSwapCallback. Null, meaning there
 * is no chef brain, shows a generic error toast instead.
 */
package lorvalin

import android.widget.Toast
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.LorvaLinRequest
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches picks off the main thread; failures are logged and treated as an empty result.
suspend fun LorvaLinPicksLoader(
    activity: LorvaLinActivity,
    onResult: (List<LorvaLinRecipe>?) -> Unit,
    request: LorvaLinRequest,
    pantry: List<PantryItem>,
    count: Int,
    excluded: Set<String>
) {
    val picks = try {
        withContext(Dispatchers.IO) {
            ChefPicksFetchCoroutine(activity, request, pantry, count, excluded)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (th: Throwable) {
        activity.mrcApp.logCrash("lorvalin-pick", th)
        // An empty list still reaches onResult, which then shows the empty view or a
        // regenerate-failed toast.
        emptyList()
    }
    // Loading is cleared before the finishing check, so the flag resets even when the screen is
    // closing.
    activity.setLoading(false)
    if (activity.isFinishing()) return
    if (picks != null) {
        onResult(picks)
    } else {
        Toast.makeText(activity, R.string.rosetta_err_generic, 0).show()
    }
}
