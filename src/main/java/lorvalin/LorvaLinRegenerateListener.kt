/*
 * Regenerates one pick after the confirm dialog. It rebuilds the request from the pantry as it is
 * now and compares its cacheKey with the key captured when the dialog opened. A mismatch only
 * shows a stale toast. A match launches a one-recipe load that skips the collected excluded ids,
 * and LorvaLinSwapCallback puts the result at index.
 */
package lorvalin

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import kotlinx.coroutines.launch

// Regenerates a single pick, but only if the pantry still matches the shown results.
class LorvaLinRegenerateListener(
    private val activity: LorvaLinActivity,
    private val cacheKey: String,
    private val index: Int
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        if (activity.loading) return
        val loadAll = activity.pantryStore.loadAll()
        val request = activity.buildRequest()
        val computedCacheKey = request.cacheKey(loadAll)
        if (computedCacheKey != cacheKey) {
            Toast.makeText(activity, R.string.chef_picks_regen_stale, 0).show()
            return
        }
        val collectExcludedIds = activity.collectExcludedIds()
        val loaderCallback = LorvaLinSwapCallback(activity, cacheKey, index)
        if (activity.loading) return
        // Set before launching, so other taps see loading and return. LorvaLinPicksLoader clears
        // it when the load ends.
        activity.setLoading(true)
        activity.lifecycleScope.launch {
            // A count of 1 asks for exactly one replacement.
            LorvaLinPicksLoader(activity, loaderCallback, request, loadAll, 1, collectExcludedIds)
        }
    }
}
