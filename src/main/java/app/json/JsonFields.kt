package app.json

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlin.math.floor

/** The member's value when it is a JSON string, else null. */
fun stringField(json: JsonObject, key: String): String? =
    (json.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.asString

/** The member's value when it is a JSON number, else null. */
fun doubleField(json: JsonObject, key: String): Double? =
    (json.get(key) as? JsonPrimitive)?.takeIf { it.isNumber }?.asDouble

/** The member's value when it is a whole JSON number within Int, else null. */
fun intField(json: JsonObject, key: String): Int? =
    doubleField(json, key)?.takeIf { it == floor(it) && it >= Int.MIN_VALUE && it <= Int.MAX_VALUE }?.toInt()
