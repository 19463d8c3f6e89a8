/*
 * Converts brain metadata to and from a JSON string, writing a version field "v" of 1 and nesting
 * the sticky diet and avoid lists under "sticky". Parsing uses the lenient opt getters, so missing
 * keys fall back to empty strings, empty lists or a seed of 0 rather than failing.
 */
package com.torleria.nativeapp.ml.brain

import org.json.JSONArray
import org.json.JSONObject

/** Brain metadata, serialized to and from JSON. */
data class BrainMeta(
    val kind: String,
    val constraints: Constraints,
    val sticky: Sticky,
    val ids: List<String>,
    val focus: String?,
    val plan: List<String> = emptyList(),
    val seed: Int = 0
) {
    /**
     * A null focus is written as JSONObject.NULL so the key stays present, and fromJson reads it
     * back as null.
     */
    fun toJson(): String = JSONObject()
        .put("v", 1)
        .put("kind", kind)
        .put("constraints", constraints.toJson())
        .put("sticky", JSONObject()
            .put("diet", JSONArray(sticky.diet))
            .put("avoid", Constraints.ingJson(sticky.avoid))
        )
        .put("ids", JSONArray(ids))
        .put("focus", focus ?: JSONObject.NULL)
        .put("plan", JSONArray(plan))
        .put("seed", seed)
        .toString()

    companion object {
        fun fromJson(s: String?): BrainMeta? {
            if (s.isNullOrBlank()) return null
            // Any exception while parsing, including malformed JSON, makes the whole result null.
            return try {
                val o = JSONObject(s)
                val sticky = o.optJSONObject("sticky")
                // A focus that is missing, JSON null or blank all become null.
                BrainMeta(
                    kind = o.optString("kind"),
                    constraints = Constraints.fromJson(o.optJSONObject("constraints")),
                    sticky = Sticky(
                        diet = fromJsonList(sticky?.optJSONArray("diet")),
                        avoid = Constraints.ingFrom(sticky?.optJSONArray("avoid"))
                    ),
                    ids = fromJsonList(o.optJSONArray("ids")),
                    focus = if (o.isNull("focus")) null else o.optString("focus").ifBlank { null },
                    plan = fromJsonList(o.optJSONArray("plan")),
                    seed = o.optInt("seed", 0)
                )
            } catch (e: Throwable) { null }
        }

        // A null array yields an empty list, and empty strings are dropped, so ["a", ""] becomes
        // ["a"].
        private fun fromJsonList(a: JSONArray?): List<String> =
            (0 until (a?.length() ?: 0)).map { a!!.optString(it) }.filter { it.isNotEmpty() }
    }
}
