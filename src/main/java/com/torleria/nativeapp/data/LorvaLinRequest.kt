package com.torleria.nativeapp.data

import com.torleria.nativeapp.ml.brain.Constraints
import com.torleria.nativeapp.ml.brain.TimeLimit
import java.util.Locale

/**
 * "Cook Tonight" — meal suggestions from pantry + time/serving/diet context,
 * expressed as five structured inputs.
 */
data class LorvaLinRequest(
    /** Party size — [SERVINGS] 1/2/4/6. */
    val servings: Int,
    /** Max cook time in minutes — snapped to [MAX_MINUTES]. */
    val maxMinutes: Int,
    val mealPreference: MealPref,
    /** True → only pantry chips. */
    val pantryOnly: Boolean,
    /** True → favour pantry items that expire soon. */
    val expiryPriority: Boolean
) {
    enum class MealPref(val key: String, val label: String) {
        ANYTHING("anything", "Anything"),
        LIGHT("light", "Light"),
        COMFORT("comfort", "Comfort food"),
        HIGH_PROTEIN("high_protein", "High protein"),
        FAMILY("family", "Family friendly");

        companion object {
            fun from(value: String): MealPref {
                val v = value.trim().lowercase(Locale.US)
                // Matches either the key or the lowercased label, so "high_protein" and " High
                // Protein " both give HIGH_PROTEIN; anything else, including blank, falls back to
                // ANYTHING.
                return values().firstOrNull { it.key == v || it.label.lowercase(Locale.US) == v } ?: ANYTHING
            }
        }
    }

    /** Clamp servings/time to the supported option sets. */
    fun normalized(): LorvaLinRequest = copy(
        servings = if (servings in SERVINGS) servings else DEFAULT_SERVINGS,
        maxMinutes = when {
            // Snaps up to the next option: zero or negative gives 15, 20 gives 30, and anything
            // above 45 gives 60.
            maxMinutes <= 15 -> 15
            maxMinutes <= 30 -> 30
            maxMinutes <= 45 -> 45
            else -> 60
        }
    )

    /**
     * Stable key for the per-query result cache.
     * Pantry is order/case/whitespace-normalized so equivalent pantries share one key,
     * but quantity + expiry are INCLUDED.
     */
    fun cacheKey(pantry: List<PantryItem>): String {
        // Normalizing first makes, for example, 20 and 25 minutes produce the same key.
        val n = normalized()
        val pantrySig = PantryItem.cacheKey(pantry)
        val opts = listOf(
            "ct",
            "s${n.servings}",
            "t${n.maxMinutes}",
            "p=${n.mealPreference.key}",
            "po=${if (n.pantryOnly) 1 else 0}",
            "ep=${if (n.expiryPriority) 1 else 0}"
        )
        val optsSig = opts.joinToString("|")
        // An empty pantry leaves just the option part, with no trailing separator.
        return if (pantrySig.isEmpty()) optsSig else "$optsSig|$pantrySig"
    }

    /** Express this request as Constraints. */
    fun toConstraints(pantry: List<PantryItem>): Constraints {
        val n = normalized()
        // Pantry chips → ingredient references.
        val have = ChefPicks.pantryRefs(pantry)
        val macros: List<String> = when {
            n.mealPreference == MealPref.LIGHT -> listOf("light")
            n.mealPreference == MealPref.HIGH_PROTEIN -> listOf("high-protein")
            else -> emptyList()
        }
        // The time cap is a hard limit.
        val timeLimit = TimeLimit(
            max = n.maxMinutes,
            label = "≤ ${n.maxMinutes} min",
            soft = false
        )
        return Constraints(
            have = have,
            macros = macros,
            time = timeLimit,
            servings = n.servings,
            occasion = when (n.mealPreference) {
                MealPref.COMFORT -> listOf("comfort")
                MealPref.FAMILY -> listOf("kids")
                else -> emptyList()
            }
        )
    }

    companion object {
        val SERVINGS = listOf(1, 2, 4, 6)
        val MAX_MINUTES = listOf(15, 30, 45, 60)
        const val DEFAULT_SERVINGS = 2
        const val DAY_MS = 86_400_000L

        /** Pantry items expiring within this many days (default 5). */
        const val EXPIRING_SOON_DAYS = 5L

        fun expiringSoon(items: List<PantryItem>, days: Long = EXPIRING_SOON_DAYS): List<PantryItem> {
            // Already-expired items also fall under the cutoff, and items without an expiry never
            // do. Results are soonest first.
            val cutoff = System.currentTimeMillis() + days * DAY_MS
            return items.filter { it.expiryDate != null && it.expiryDate <= cutoff }
                .sortedBy { it.expiryDate }
        }

        /** Deterministic quantity formatter for cache keys — ints print as ints. */
        fun fmtQty(d: Double?): String {
            if (d == null) return ""
            // 2.0 gives "2" and 1.5 gives "1.50"; Locale.US keeps a dot separator whatever the
            // device locale.
            val l = d.toLong()
            return if (d == l.toDouble()) l.toString() else String.format(java.util.Locale.US, "%.2f", d)
        }
    }
}
