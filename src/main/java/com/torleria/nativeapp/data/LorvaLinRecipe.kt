package com.torleria.nativeapp.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * A recipe card the user can cook tonight. Built by [ChefPicks] from the catalog and the pantry,
 * or parsed from JSON by [fromJson].
 */
data class LorvaLinRecipe(
    val id: String,
    val title: String,
    val description: String,
    val totalMinutes: Int,
    val difficulty: String,
    val servings: Int,
    val pantryIngredientsUsed: List<String>,
    val missingIngredients: List<String>,
    val optionalSubstitutions: List<String>,
    val instructions: List<String>,
    val matchReason: String,
    val expiringIngredientsUsed: List<String>,
) {
    val missingCount: Int get() = missingIngredients.size
    val pantryCount: Int get() = pantryIngredientsUsed.size
    val usesExpiring: Boolean get() = expiringIngredientsUsed.isNotEmpty()

    /**
     * The derived counts and usesExpiring are not written; fromJson rebuilds them from the lists.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("description", description)
        put("totalMinutes", totalMinutes)
        put("difficulty", difficulty)
        put("servings", servings)
        put("pantryIngredientsUsed", JSONArray(pantryIngredientsUsed))
        put("missingIngredients", JSONArray(missingIngredients))
        put("optionalSubstitutions", JSONArray(optionalSubstitutions))
        put("instructions", JSONArray(instructions))
        put("matchReason", matchReason)
        put("expiringIngredientsUsed", JSONArray(expiringIngredientsUsed))
    }

    companion object {
        /**
         * Array entries are trimmed and blank ones dropped. Numbers, objects and other types give
         * an empty list.
         */
        private fun stringList(o: JSONObject, key: String): List<String> = when (val v = o.opt(key)) {
            null -> emptyList()
            is JSONArray -> (0 until v.length())
                .mapNotNull { v.optString(it, "").trim().takeIf(String::isNotBlank) }
            // A single string for a list field — split it like instructions.
            is String -> splitInstructions(v)
            else -> emptyList()
        }

        /**
         * Numbers are truncated, e.g. 12.7 gives 12. " 45 " gives 45, and unparseable text gives
         * the fallback.
         */
        private fun toInt(v: Any?, fallback: Int): Int = when (v) {
            is Number -> v.toInt()
            is String -> v.trim().toIntOrNull() ?: fallback
            else -> fallback
        }

        /**
         * Tolerant parse of one recipe object: missing fields fall back to defaults and numbers
         * may also come as numeric strings.
         */
        fun fromJson(o: JSONObject): LorvaLinRecipe {
            // A string value is already split by stringList. This fallback reads the field through
            // optString only when that gave no steps.
            val instructions = stringList(o, "instructions").ifEmpty {
                // Fall back to splitting the plain instructions string.
                splitInstructions(o.optString("instructions", ""))
            }

            // Missing or zero minutes become 30 or 1, so totalMinutes is always at least 1.
            // Servings never go below 0.
            return LorvaLinRecipe(
                id = o.optString("id", "").trim(),
                title = o.optString("title", "").trim().ifBlank { "Untitled recipe" },
                description = o.optString("description", "").trim(),
                totalMinutes = toInt(o.opt("totalMinutes"), 30).coerceAtLeast(1),
                difficulty = o.optString("difficulty", "").trim().ifBlank { "Easy" },
                servings = toInt(o.opt("servings"), 0).coerceAtLeast(0),
                pantryIngredientsUsed = stringList(o, "pantryIngredientsUsed"),
                missingIngredients = stringList(o, "missingIngredients"),
                optionalSubstitutions = stringList(o, "optionalSubstitutions"),
                instructions = instructions,
                matchReason = o.optString("matchReason", "").trim(),
                expiringIngredientsUsed = stringList(o, "expiringIngredientsUsed"),
            )
        }

        /** Parse a full `{"recipes":[...]}` envelope. Returns an empty list when nothing parses. */
        fun listFromJson(raw: String): List<LorvaLinRecipe> = runCatching {
            // Malformed JSON is caught by runCatching and yields an empty list. Entries that are
            // not objects are skipped.
            val arr = JSONObject(raw).optJSONArray("recipes") ?: return emptyList()
            (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let(::fromJson) }
        }.getOrDefault(emptyList())

        /** Serialise a list to the `{"recipes":[...]}` envelope [listFromJson] reads back. */
        fun listToJson(recipes: List<LorvaLinRecipe>): String =
            JSONObject().put("recipes", JSONArray().apply { recipes.forEach { put(it.toJson()) } }).toString()

        /** Splits raw instruction text into steps, one per line or numbered step, without bullets. */
        fun splitInstructions(raw: String): List<String> {
            val out = ArrayList<String>()
            val step = Regex("""(\d+)[.)]\s+""")
            raw.lines().forEach { line ->
                val cleaned = line.trim().removePrefix("• ").removePrefix("- ").removePrefix("* ").trim()
                if (cleaned.isBlank()) return@forEach
                // A single line can still carry several numbered steps ("1. a 2. b").
                // Only numbers that continue the count from the first match start a new step.
                val matches = step.findAll(cleaned).toList().fold(emptyList<MatchResult>()) { acc, m ->
                    val prev = acc.lastOrNull()?.groupValues?.get(1)?.toIntOrNull()
                    if (acc.isEmpty() || (prev != null && m.groupValues[1].toIntOrNull() == prev + 1)) acc + m else acc
                }
                // For "1. Mix 2. Bake", matches start at 0 and 7, giving "1. Mix" and "2. Bake"
                // with their numbers kept. Text before the first number becomes its own step. A
                // single match leaves the line whole.
                if (matches.size >= 2) {
                    var last = 0
                    matches.forEach { m ->
                        if (m.range.first > last) out += cleaned.substring(last, m.range.first).trim()
                        last = m.range.first
                    }
                    out += cleaned.substring(last).trim()
                } else {
                    out += cleaned
                }
            }
            return out
        }
    }
}
