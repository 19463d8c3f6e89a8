package com.torleria.nativeapp.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses and validates AI-returned `cook_tonight_pick` JSON responses.
 *
 * This parser:
 *   - Strips markdown code fences (```json ... ```) if present.
 *   - Extracts the block from the first `{` to the last `}`.
 *   - Validates the payload has a non-empty `recipes[]` array yielding
 *     exactly the expected number of recipes.
 *   - Assigns an id to recipes that have none.
 *
 * Returns a [Result] sealed type carrying either the recipes or a typed
 * error reason (empty / malformed / wrong shape).
 */
object LorvaLinParser {

    sealed class Result {
        data class Success(val recipes: List<LorvaLinRecipe>) : Result()
        data class Error(val reason: String) : Result()
    }

    fun parse(raw: String, expectedCount: Int = 3): Result {
        if (raw.isBlank()) return Result.Error("empty_reply")
        val jsonText = extractJson(raw) ?: return Result.Error("no_json_object")
        val obj = runCatching { JSONObject(jsonText) }
            .getOrElse { return Result.Error("malformed_json") }

        // optJSONArray yields null when the key is absent or not an array, and both cases become
        // this error.
        val recipesArray = runCatching { obj.optJSONArray("recipes") }
            .getOrNull()
            ?: return Result.Error("missing_recipes_array")
        if (recipesArray.length() == 0) return Result.Error("empty_recipes_array")

        val out = ArrayList<LorvaLinRecipe>(recipesArray.length())
        for (i in 0 until recipesArray.length()) {
            // Non-object entries are dropped instead of failing the whole reply.
            val itemObj = recipesArray.optJSONObject(i) ?: continue
            val parsed = LorvaLinRecipe.fromJson(itemObj)
            // Fill in a positional id if the model omitted it.
            val withId = if (parsed.id.isBlank()) parsed.copy(id = "ct-${out.size + 1}") else parsed
            out.add(withId)
        }
        // Reached when every entry was a non-object.
        if (out.isEmpty()) return Result.Error("unparseable_recipes")
        // Strict-shape gate: a reply with the wrong number of recipes is
        // treated as an error.
        if (out.size != expectedCount) {
            // For example, two recipes against the default of 3 gives "expected_3_got_2".
            return Result.Error("expected_${expectedCount}_got_${out.size}")
        }
        return Result.Success(out)
    }

    /** Tolerant JSON-block extractor — strips markdown fences and pulls
     *  out the envelope-level object. */
    fun extractJson(raw: String): String? {
        var text = raw.trim()
        // Strip ```json … ``` or ``` … ``` fences if present; group 1 is the contents.
        val fenced = Regex("```(?:json)?\\s*([\\s\\S]*?)```", RegexOption.IGNORE_CASE).find(text)
        if (fenced != null) text = fenced.groupValues[1].trim()
        // Otherwise take everything from the first '{' to the last '}'.
        if (text.startsWith("{") && text.endsWith("}")) return text
        val first = text.indexOf('{')
        val last = text.lastIndexOf('}')
        // The range check rejects a missing brace (-1) and a '}' before the first '{'; "ok {a} x"
        // yields "{a}".
        return if (first in 0..last) text.substring(first, last + 1) else null
    }
}
