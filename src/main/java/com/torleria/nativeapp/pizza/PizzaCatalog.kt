/*
 * Turns a JSON string into an immutable catalog of crusts, ovens, sauces, cheeses, toppings and
 * classics through the companion's parse, which builds each nested entry with the private helpers.
 * Lenient reads mean an absent array gives an empty list, an absent number gives 0.0 and an absent
 * colour gives grey. Strict reads mean a missing geometry object, geometry field or required
 * string such as id or name throws JSONException, so one bad entry stops the whole parse. The
 * helpers keep no state between calls, and ASSET holds the name of the asset file the catalog
 * comes from.
 */
package com.torleria.nativeapp.pizza

import org.json.JSONArray
import org.json.JSONObject

// Pizza content model: geometry, crusts, ovens, sauces, cheeses, toppings and classic
// recipes, parsed from the pizza_catalog.json asset.
class PizzaCatalog(
    val innerRadius: Double,
    val gridSize: Int,
    val crusts: List<Crust>,
    val ovens: List<Oven>,
    val defaultOven: Map<String, String>,
    val sauces: List<Sauce>,
    val cheeses: List<Cheese>,
    val toppings: List<Topping>,
    val classics: List<Classic>,
) {
    /**
     * Numeric fields read 0.0 when their key is absent or not numeric, note reads as empty, and
     * colour falls back to opaque grey through hexColor.
     */
    data class Crust(
        val id: String,
        val name: String,
        val orderName: String,
        val sizeCm: Double,
        val note: String,
        val idealOvenC: Double,
        val bakeSeconds: Double,
        val waterCapacityG: Double,
        val maxToppingG: Double,
        val rim: Double,
        val thickness: Double,
        val burntAt: Double,
        val color: Int,
    )

    data class Oven(val id: String, val name: String, val tempC: Double)

    data class Sauce(val id: String, val name: String, val orderName: String, val waterG: Double, val color: Int)

    data class Cheese(
        val id: String,
        val name: String,
        val orderName: String,
        val waterG: Double,
        val meltSpeed: Double,
        val color: Int,
    )

    /**
     * Shape defaults to "disc", group to empty, and the three boolean flags to false when their
     * keys are absent.
     */
    data class Topping(
        val id: String,
        val name: String,
        val plural: String,
        val group: String,
        val shape: String,
        val weightG: Double,
        val waterG: Double,
        val afterBake: Boolean,
        val vegetarian: Boolean,
        val vegan: Boolean,
        val color: Int,
    )

    /**
     * Each of the four string lists is empty when its key is absent or null, exact defaults to
     * false and minVeg to 0.
     */
    data class Classic(
        val id: String,
        val name: String,
        val sauce: List<String>,
        val cheese: List<String>,
        val require: List<String>,
        val allow: List<String>,
        val exact: Boolean,
        val minVeg: Int,
    )

    companion object {
        const val ASSET = "pizza_catalog.json"

        /**
         * Only the root, geometry and the required strings use throwing getters, so unknown extra
         * keys are ignored and any entry missing id or name aborts the parse.
         */
        fun parse(json: String): PizzaCatalog {
            val root = JSONObject(json)
            val geom = root.getJSONObject("geometry")
            // A null value is skipped rather than stored, and any other value is stored as its
            // toString form, so a number 220 becomes "220". The map keeps the order in which
            // keys() yields the entries.
            val defaultOven = LinkedHashMap<String, String>()
            root.optJSONObject("defaultOven")?.let { d ->
                val keys = d.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    if (!d.isNull(k)) defaultOven[k] = d.get(k).toString()
                }
            }
            return PizzaCatalog(
                innerRadius = geom.getDouble("innerRadius"),
                gridSize = geom.getInt("gridSize"),
                crusts = objects(root.optJSONArray("crusts")).map {
                    Crust(
                        id = it.getString("id"), name = it.getString("name"),
                        orderName = it.getString("orderName"), sizeCm = num(it, "sizeCm"),
                        note = it.optString("note", ""), idealOvenC = num(it, "idealOvenC"),
                        bakeSeconds = num(it, "bakeSeconds"), waterCapacityG = num(it, "waterCapacityG"),
                        maxToppingG = num(it, "maxToppingG"), rim = num(it, "rim"),
                        thickness = num(it, "thickness"), burntAt = num(it, "burntAt"),
                        color = hexColor(it.optString("color", "")),
                    )
                },
                ovens = objects(root.optJSONArray("ovens")).map {
                    Oven(it.getString("id"), it.getString("name"), num(it, "tempC"))
                },
                defaultOven = defaultOven,
                sauces = objects(root.optJSONArray("sauces")).map {
                    Sauce(
                        it.getString("id"), it.getString("name"), it.getString("orderName"),
                        num(it, "waterG"), hexColor(it.optString("color", "")),
                    )
                },
                cheeses = objects(root.optJSONArray("cheeses")).map {
                    Cheese(
                        it.getString("id"), it.getString("name"), it.getString("orderName"),
                        num(it, "waterG"), num(it, "meltSpeed"), hexColor(it.optString("color", "")),
                    )
                },
                toppings = objects(root.optJSONArray("toppings")).map {
                    Topping(
                        id = it.getString("id"), name = it.getString("name"),
                        plural = it.getString("plural"), group = it.optString("group", ""),
                        shape = it.optString("shape", "disc"), weightG = num(it, "weightG"),
                        waterG = num(it, "waterG"), afterBake = it.optBoolean("afterBake", false),
                        vegetarian = it.optBoolean("vegetarian", false),
                        vegan = it.optBoolean("vegan", false),
                        color = hexColor(it.optString("color", "")),
                    )
                },
                classics = objects(root.optJSONArray("classics")).map {
                    Classic(
                        id = it.getString("id"), name = it.getString("name"),
                        sauce = strings(it.optJSONArray("sauce")),
                        cheese = strings(it.optJSONArray("cheese")),
                        require = strings(it.optJSONArray("require")),
                        allow = strings(it.optJSONArray("allow")),
                        exact = it.optBoolean("exact", false),
                        minVeg = if (it.has("minVeg") && !it.isNull("minVeg")) it.optInt("minVeg", 0) else 0,
                    )
                },
            )
        }

        /**
         * optDouble yields NaN when the key is missing or cannot be converted, and that NaN is
         * mapped to 0.0 so later arithmetic sees zero rather than propagating NaN.
         */
        private fun num(obj: JSONObject, key: String): Double {
            val d = obj.optDouble(key)
            return if (d.isNaN()) 0.0 else d
        }

        /**
         * Elements that are not objects, such as numbers or nulls, are dropped silently, so a list
         * position may not match the position in the source array.
         */
        private fun objects(arr: JSONArray?): List<JSONObject> {
            if (arr == null) return emptyList()
            return buildList {
                for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { add(it) }
            }
        }

        /**
         * Nulls are dropped and other values are stringified, so [1, null, "x"] becomes ["1",
         * "x"].
         */
        private fun strings(arr: JSONArray?): List<String> {
            if (arr == null) return emptyList()
            return buildList {
                for (i in 0 until arr.length()) if (!arr.isNull(i)) add(arr.get(i).toString())
            }
        }

        // "#RRGGBB" -> ARGB int (opaque). Falls back to grey for anything malformed.
        fun hexColor(s: String): Int {
            val t = s.trim().removePrefix("#")
            // The length check runs before parsing, so three-digit shorthand such as "#f80" gets
            // grey.
            if (t.length != 6) return 0xFF888888.toInt()
            val v = t.toLongOrNull(16) ?: return 0xFF888888.toInt()
            // OR-ing in the alpha byte on the Long and then truncating keeps the ARGB bits.
            // "#ff8800" becomes 0xFFFF8800, which as a signed Int is -30720.
            return (0xFF000000 or v).toInt()
        }
    }
}
