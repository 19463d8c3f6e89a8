/*
 * Holds the filters of a recipe request and converts them to and from org.json objects. toJson
 * writes every field under a fixed key, and fromJson reads the same keys back. Reading is lenient:
 * missing, null or wrongly typed values fall back to empty lists, empty strings or null.
 * Ingredient references and flavor dimensions are stored as arrays of small objects, and the
 * companion helpers handle each shape.
 */
package com.torleria.nativeapp.ml.brain

import org.json.JSONArray
import org.json.JSONObject

// Structured constraints for a recipe request, with a JSON round-trip.
data class Constraints(
    val have: List<IngRef> = emptyList(),     // ingredients on hand
    val avoid: List<IngRef> = emptyList(),    // ingredients to EXCLUDE
    val diet: List<String> = emptyList(),
    val macros: List<String> = emptyList(),
    val cuisine: List<String> = emptyList(),
    val cuisineLabel: String = "",
    val meals: List<String> = emptyList(),
    val time: TimeLimit? = null,
    val servings: Int? = null,
    val flavor: List<Dim> = emptyList(),
    val methods: List<String> = emptyList(),
    val difficulty: Int? = null,
    val occasion: List<String> = emptyList(),
    val deltas: List<Dim> = emptyList(),      // per-dimension deltas
    val title: String = ""
) {
    /**
     * Every key is always written. Null scalars become JSONObject.NULL, so an absent value is
     * still present as an explicit JSON null.
     */
    fun toJson(): JSONObject {
        return JSONObject()
            .put("have", ingJson(have)).put("avoid", ingJson(avoid))
            .put("diet", JSONArray(diet)).put("macros", JSONArray(macros))
            .put("cuisine", JSONArray(cuisine)).put("cuisineLabel", cuisineLabel)
            .put("meals", JSONArray(meals))
            .put("time", time?.let {
                // label and soft are always written, but max and min are left out when null.
                // fromJson's optIntOrNull then reads them back as null.
                JSONObject().put("label", it.label).put("soft", it.soft)
                    .apply { it.max?.let { m -> put("max", m) }; it.min?.let { m -> put("min", m) } }
            } ?: JSONObject.NULL)
            .put("servings", servings ?: JSONObject.NULL)
            .put("flavor", dimJson(flavor)).put("methods", JSONArray(methods))
            .put("difficulty", difficulty ?: JSONObject.NULL)
            .put("occasion", JSONArray(occasion)).put("deltas", dimJson(deltas))
            .put("title", title)
    }
    companion object {
        /**
         * Each IngRef becomes an object with "stems" and "name". ingFrom reverses this and skips
         * any entry that has no "stems" array.
         */
        fun ingJson(l: List<IngRef>) = JSONArray().also { arr ->
            l.forEach { arr.put(JSONObject().put("stems", JSONArray(it.stems)).put("name", it.name)) }
        }
        private fun dimJson(l: List<Dim>) = JSONArray().also { arr ->
            l.forEach { arr.put(JSONObject().put("dim", it.dim).put("dir", it.dir)) }
        }
        // ---- Round-trip JSON (mirrors toJson).  Tolerant of missing/null keys.
        fun ingFrom(a: JSONArray?): List<IngRef> = a?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let { o ->
                o.optJSONArray("stems")?.let { s ->
                    IngRef((0 until s.length()).map { s.optString(it) }, o.optString("name")) } } }
        } ?: emptyList()
        /**
         * Non-string entries are coerced by optString, and empty strings are dropped. A list
         * holding "" therefore does not survive a round trip unchanged.
         */
        private fun strs(a: JSONArray?): List<String> = a?.let { arr -> (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotEmpty() } } ?: emptyList()
        /**
         * Entries that are not objects are skipped. A missing "dir" reads as 0 and a missing "dim"
         * reads as "".
         */
        private fun dims(a: JSONArray?): List<Dim> = a?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let { o -> Dim(o.optString("dim"), o.optInt("dir")) } } } ?: emptyList()
        /**
         * Returns null when the key is absent or holds JSON null. A present but non-numeric value
         * gives optInt's default of 0, not null.
         */
        private fun optIntOrNull(o: JSONObject, k: String): Int? = if (o.isNull(k) || !o.has(k)) null else o.optInt(k)

        fun fromJson(o: JSONObject?): Constraints {
            // A null input yields a Constraints with every field at its default.
            if (o == null) return Constraints()
            // time is null when the key is missing or not an object. Otherwise a missing soft
            // reads as false and a missing label as "".
            val t = o.optJSONObject("time")
            return Constraints(
                have = ingFrom(o.optJSONArray("have")), avoid = ingFrom(o.optJSONArray("avoid")),
                diet = strs(o.optJSONArray("diet")), macros = strs(o.optJSONArray("macros")),
                cuisine = strs(o.optJSONArray("cuisine")), cuisineLabel = o.optString("cuisineLabel"),
                meals = strs(o.optJSONArray("meals")),
                time = t?.let { TimeLimit(optIntOrNull(it, "max"), optIntOrNull(it, "min"), it.optString("label"), it.optBoolean("soft")) },
                servings = optIntOrNull(o, "servings"), flavor = dims(o.optJSONArray("flavor")),
                methods = strs(o.optJSONArray("methods")), difficulty = optIntOrNull(o, "difficulty"),
                occasion = strs(o.optJSONArray("occasion")), deltas = dims(o.optJSONArray("deltas")),
                title = o.optString("title")
            )
        }
    }
}
