package app.dashboard

import com.torleria.nativeapp.ml.brain.ChefPlanner
import com.torleria.nativeapp.ml.brain.Constraints
import com.torleria.nativeapp.ml.brain.TimeLimit
import com.torleria.nativeapp.ui.DashboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Loads the catalog-derived dashboard data: today's recipe, the quick-suggestion
 * row, and the popular-cuisine chips, then applies them on the main thread.
 */
internal class CatalogSuggestionLoader(private val activity: DashboardActivity) {

    /** The chat engine, or null if it is not available. */
    private fun findChatEngine(): ChefPlanner? = try {
        // Any throwable here counts as the engine being unavailable.
        activity.app.getChefBrain()
    } catch (_: Throwable) {
        null
    }

    /** Builds the suggestions/hero/chips, then applies them on main. */
    suspend fun load() {
        // Retry every 1.5 s, up to 30 times, until the chat engine is available.
        var engine = findChatEngine()
        // At most 30 waits of 1.5 s, about 45 s, before continuing without an engine.
        var tries = 0
        while (engine == null && tries < 30) {
            delay(1500)
            tries++
            engine = findChatEngine()
        }
        val catalog = activity.app.getKitchenCatalog()
        // Today's recipe: rank candidates with the chat engine, then rotate the
        // pick by the day of year so it changes daily.
        var todayPick: String? = null
        var candidateSlugs: List<String> = emptyList()
        if (engine != null) {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            // Before 11 is breakfast, 11–14 lunch, 15 onward dinner; dinner allows 45 minutes,
            // others 30.
            val slot = if (hour < 11) "breakfast" else if (hour < 15) "lunch" else "dinner"
            val limit = if (slot == "dinner") 45 else 30
            val constraints = Constraints(
                meals = listOf(slot),
                time = TimeLimit(max = limit, label = "≤ $limit min", soft = true),
            )
            val top = engine.searchExcluding(constraints, emptyList(), 12)
            candidateSlugs = top.map { it.uid }
            // Rotate by day of year so a different top match surfaces each day.
            if (candidateSlugs.isNotEmpty()) {
                val day = calendar.get(Calendar.DAY_OF_YEAR)
                // E.g. day 40 with 12 candidates gives rot 4, so the fifth match becomes the pick.
                val rot = day % candidateSlugs.size
                candidateSlugs = (candidateSlugs.drop(rot) + candidateSlugs.take(rot))
                todayPick = candidateSlugs.firstOrNull()
            }
        }
        // Null when there is no pick, no catalog, or the slug is not in the catalog.
        val todayRecipe = todayPick?.let { catalog?.get(it) }
        val todayMealSlot = if (engine != null) {
            when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                in 0..10 -> "breakfast"
                in 15..23 -> "dinner"
                else -> "lunch"
            }
        } else {
            // Without an engine there is no pick, so the hero is not shown.
            null
        }
        // Quick suggestions: the quickest recipes other than today's pick,
        // de-duplicated by the displayed title.
        val allQuick = catalog?.quickest(16)?.filter { it.slug != todayRecipe?.slug } ?: emptyList()
        val seen = HashSet<String>()
        val recipes = allQuick
            .filter { seen.add(DashboardActivity.stripMinuteVersion(it).lowercase()) }
            .take(8)
        val cuisineCounts: ArrayList<Pair<String, Int>> = ArrayList(
            catalog?.cuisines()?.filter { it.second >= 2 } ?: emptyList(),
        )

        // The refresh touches views, so it runs on the main thread.
        withContext(Dispatchers.Main) {
            DashboardRefresh(activity, catalog, todayRecipe, todayMealSlot, recipes, cuisineCounts).refresh()
        }
    }
}
