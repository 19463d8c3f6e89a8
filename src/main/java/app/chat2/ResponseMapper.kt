/*
 * Provides small function objects whose behaviour is chosen by an integer kind fixed at
 * construction. ResponseMapper casts its argument to the type that kind expects. It then returns a
 * display string, a regex-quoted string, or, for the last three kinds, a Places, Cities or
 * Countries model parsed from a JSONObject. TierMatcher and MethodMatcher are predicates over
 * Adjustment values and cooking-method words, and MethodMatcher also turns regex matches into
 * spans over its text. Passing the wrong argument type for the chosen kind throws
 * ClassCastException.
 */
package app.chat2

import app.assistant.ChefLang
import app.assistant.ChefPatterns
import app.assistant.GenerationOptions
import app.assistant.RecipeEntry
import app.assistant.Span
import app.assistant.TokenList
import app.assistant.ToolRunner
import app.pizza.Cities
import app.pizza.Countries
import app.pizza.Country
import app.pizza.Place
import app.pizza.PlaceTier
import app.pizza.Places
import com.torleria.nativeapp.data.Ingredient
import json.JsonElement
import json.JsonNull
import org.json.JSONObject
import util.cityOrNull
import util.finiteDouble
import util.isValidCoordinate
import util.jsonObjects
import util.normalizeUrl
import util.optBooleanOrNull
import util.optIntOrNull
import util.optStringOrNull
import java.util.regex.Pattern
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Kinds 0 to 28 are handled explicitly; every other value, including negatives, falls through to
 * the Countries parser.
 */
class ResponseMapper(
    private val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Casts are unchecked, so a null or mismatched input throws, except for kind 12, which ignores
     * its input, and kinds 18 and 20, which accept null.
     */
    override fun invoke(json: Any?): Any? {
        when (kind) {
            0 -> return (json as LookupItem).name
            1 -> return (json as LookupItem).name
            2 -> return (json as LookupItem).id
            3 -> return (json as LookupItem).id
            4 -> return (json as LookupItem).id
            5 -> return (json as String).replace("-", " ")
            6 -> return (json as IngredientUnit).name
            7 -> return (json as LookupItem).name
            // Joins amount, unit and name with single spaces and skips blank parts, so amount 2,
            // an empty unit and name eggs give "2 eggs".
            8 -> return (json as Ingredient).let { listOf(it.amount, it.unit, it.name) }.filter(String::isNotBlank).joinToString(" ")
            9 -> return (json as Token).text
            10 -> return (json as Token).text
            11 -> return (json as LookupItem).name
            12 -> return "---"
            // Escapes the model name so that dots or brackets in it match literally inside a
            // larger regex.
            13 -> return Pattern.quote((json as GenerationOptions).modelName)
            // The text is trimmed before the hyphen is added, so "  salt " becomes "- salt".
            14 -> return (json as String).prefixHyphen()
            15 -> {
                val element = json as JsonElement
                // JSON null becomes an empty string and is never handed to the converter.
                return if (element is JsonNull) "" else ChefLang.valueToString(element)
            }
            16 -> return ChefPatterns.toWikiLink(json as RecipeEntry)
            17 -> return (json as TokenList).items.joinToString(" ")
            18 -> return ToolRunner.jsStringify(json as JsonElement?)
            19 -> {
                val entry = json as Map.Entry<*, *>
                // Builds one key:value member of JSON object text; the key must be a String or the
                // cast throws.
                return """${ToolRunner.quoteJsonString(entry.key as String)}:${ToolRunner.jsStringify(entry.value as JsonElement?)}"""
            }
            // Both a Kotlin null and a JsonNull yield an empty string.
            20 -> return (json as JsonElement?)?.let {
                if (it is JsonNull) "" else ToolRunner.jsToString(it)
            }.orEmpty()
            21 -> return ToolRunner.singularize(json as String)
            22 -> return (json as MatchResult).value
            23 -> return "**${json as String}**"
            24 -> return "**${json as String}**"
            25 -> return Pattern.quote(json as String)
            26 -> return Pattern.quote(json as String)
            27 -> {
                // Parses a places payload; the center is used both to compute missing distances
                // and as the map center.
                val payload = json as JSONObject
                val center = payload.optJSONObject("center")
                // lat0 and lon0 are null when center is absent or when its value is missing, null
                // or non-finite.
                val lat0 = center?.readFinite("lat")
                val lon0 = center?.readFinite("lon")
                val places = payload.optJSONArray("places").jsonObjects().mapNotNull { obj ->
                    val lat = obj.finiteDouble("lat")
                    val lon = obj.finiteDouble("lon")
                    // Entries with missing or out-of-range coordinates are dropped entirely, so
                    // the tier counts below never include them.
                    if (lat == null || lon == null || !isValidCoordinate(lat, lon)) return@mapNotNull null
                    // Tier text is compared case-insensitively, and any unknown or missing tier
                    // becomes OTHER.
                    val tier = when (obj.optStringOrNull("tier")?.lowercase()) {
                        "build" -> PlaceTier.BUILD
                        "custom" -> PlaceTier.CUSTOM
                        else -> PlaceTier.OTHER
                    }
                    // Great-circle (haversine) distance from the center when the server gives none
                    val distance = obj.finiteDouble("distance_m")?.takeIf { it >= 0 } ?: if (lat0 != null && lon0 != null) {
                        // A negative distance_m is discarded like a missing one, and the fallback
                        // is null when either center coordinate is missing; the radius is in
                        // metres, so the result is too.
                        val earthRadius = 6_371_000.0
                        val dLat = Math.toRadians(lat) - Math.toRadians(lat0)
                        val dLon = Math.toRadians(lon - lon0)
                        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat0)) * cos(Math.toRadians(lat)) * sin(dLon / 2) * sin(dLon / 2)
                        // a is clamped to 0..1 because rounding can push it slightly outside that
                        // range, which would make sqrt or asin return NaN; for example, points one
                        // degree of latitude apart come out about 111,195 m apart.
                        2 * earthRadius * asin(sqrt(a.coerceIn(0.0, 1.0)))
                    } else {
                        null
                    }
                    // Without an id, the coordinates form one, such as "45.0,7.5". Reasons keep
                    // only non-blank string items, trimmed. Phone keeps the part before the first
                    // ; or , and only if it has at most 32 characters drawn from digits, + - ( ) .
                    // / space or no-break space, with at least four digits. The osmUrl field
                    // survives only on the OpenStreetMap site.
                    Place(
                        id = obj.optStringOrNull("id") ?: "$lat,$lon",
                        name = obj.optStringOrNull("name"),
                        lat = lat,
                        lon = lon,
                        distanceMeters = distance,
                        tier = tier,
                        tierLabel = obj.optStringOrNull("tier_label"),
                        reasons = obj.optJSONArray("reasons").let { reasons ->
                            if (reasons == null) emptyList() else (0 until reasons.length())
                                .filter { index -> !reasons.isNull(index) }
                                .mapNotNull { index -> (reasons.opt(index) as? String)?.takeIf(String::isNotBlank)?.trim() }
                        },
                        brand = obj.optStringOrNull("brand"),
                        cuisine = obj.optStringOrNull("cuisine"),
                        address = obj.optStringOrNull("address"),
                        phone = obj.optStringOrNull("phone")?.split(';', ',')?.firstOrNull()?.trim()?.takeIf { candidate ->
                            candidate.isNotEmpty() && candidate.length <= 32 && candidate.all { it.isDigit() || it in "+ -().\u00A0/" } && candidate.count(Char::isDigit) >= 4
                        },
                        website = normalizeUrl(obj.optStringOrNull("website")),
                        openingHours = obj.optStringOrNull("opening_hours"),
                        takeaway = obj.optBooleanOrNull("takeaway"),
                        delivery = obj.optBooleanOrNull("delivery"),
                        osmUrl = normalizeUrl(obj.optStringOrNull("osm_url"))?.takeIf { it.startsWith("https://www.openstreetmap.org/") },
                    )
                }
                // When counts is present its values override the tier totals, truncated by toInt
                // so that 3.9 becomes 3; when it is absent, the totals are counted from the kept
                // places.
                val counts = payload.optJSONObject("counts")
                // A missing or invalid center falls back to the mean of the place coordinates, so
                // places at latitudes 10 and 20 give 15; the average of an empty list is NaN,
                // which takeIf turns into 0.0.
                val centerLat = if (lat0 != null && lon0 != null && isValidCoordinate(lat0, lon0)) lat0 else places.map(Place::lat).average().takeIf { places.isNotEmpty() } ?: 0.0
                val centerLon = if (lat0 != null && lon0 != null && isValidCoordinate(lat0, lon0)) lon0 else places.map(Place::lon).average().takeIf { places.isNotEmpty() } ?: 0.0
                // radius_m defaults to 0.0 and cached defaults to false when absent.
                return Places(
                    centerLat = centerLat,
                    centerLon = centerLon,
                    centerLabel = center?.optStringOrNull("label"),
                    radiusMeters = payload.finiteDouble("radius_m") ?: 0.0,
                    places = places,
                    buildChainCount = counts?.readFinite("build")?.toInt() ?: places.count { it.tier == PlaceTier.BUILD },
                    customCount = counts?.readFinite("custom")?.toInt() ?: places.count { it.tier == PlaceTier.CUSTOM },
                    source = payload.optStringOrNull("source"),
                    cached = payload.optBoolean("cached", false),
                    fetchedAt = payload.optStringOrNull("fetched_at"),
                )
            }
            28 -> {
                // The country is kept only when it has a code, which is upper-cased and also
                // serves as the fallback name; city objects that cityOrNull rejects are dropped.
                val payload = json as JSONObject
                val citiesJson = payload.optJSONArray("cities").jsonObjects()
                return Cities(
                    country = payload.optJSONObject("country")?.let { country ->
                        country.optStringOrNull("code")?.let { code ->
                            Country(
                                code = code.uppercase(),
                                cityCount = country.optIntOrNull("cities") ?: 0,
                                name = country.optStringOrNull("name") ?: code,
                            )
                        }
                    },
                    cities = citiesJson.mapNotNull(::cityOrNull),
                )
            }
            else -> {
                // Keeps only countries whose upper-cased code is exactly two letters A to Z, so
                // "de" becomes DE, while "DEU" or a missing code is dropped.
                val payload = json as JSONObject
                return Countries(
                    attribution = payload.optStringOrNull("attribution"),
                    countries = payload.optJSONArray("countries").jsonObjects().mapNotNull { country ->
                        val code = country.optStringOrNull("code")?.uppercase() ?: return@mapNotNull null
                        if (!code.matches(Regex("[A-Z]{2}"))) return@mapNotNull null
                        Country(
                            code = code,
                            cityCount = country.optIntOrNull("cities") ?: 0,
                            name = country.optStringOrNull("name") ?: code,
                        )
                    },
                )
            }
        }
    }

    private fun String.prefixHyphen() = "- ${trim()}"

    // Present, non-null and finite number, else null
    private fun JSONObject.readFinite(key: String): Double? {
        // optDouble yields NaN for a value that cannot be read as a number, so such values also
        // end up as null.
        if (!has(key) || isNull(key)) return null
        val value = optDouble(key)
        return if (value.isNaN() || value.isInfinite()) null else value
    }
}

/**
 * Both kind branches compare Adjustment names with target the same way, so every kind gives the
 * same result.
 */
class TierMatcher(
    private val target: Adjustment,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(candidate: Any?): Any? = when (kind) {
        0 -> (candidate as Adjustment).name == target.name
        else -> (candidate as Adjustment).name == target.name
    }
}

/**
 * Kind 0 tests a method word against text, 1 tests an Adjustment, and any other value turns a
 * regex match into a Span.
 */
class MethodMatcher(
    private val text: String,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            // Only fry, bake and grill can match; the checks are case-sensitive, and fry also
            // matches inside words such as stir-fry.
            val method = input as String
            (method == "fry" && FRY_WORDS.matcher(text).find()) || (method == "bake" && text.contains("baked")) || (method == "grill" && text.contains("grilled"))
        }
        // True only for the smoky adjustment when text contains grilled.
        1 -> (input as Adjustment).name == "smoky" && text.contains("grilled")
        else -> {
            val match = input as MatchResult
            // MatchResult.range is inclusive, so one is added to get an exclusive end; a
            // three-character match at 4 gives 4 and 7.
            Span(match.range.first, match.range.last + 1, text)
        }
    }
}

/**
 * Equality and hashing use all five fields, and toString prints IngUnit instead of the class name.
 */
data class IngredientUnit(
    val name: String,
    val stems: ArrayList<String>,
    val set: Set<String>,
    val key: String,
    val staple: Boolean,
) {
    override fun toString(): String =
        "IngUnit(name=$name, stems=$stems, set=$set, key=$key, staple=$staple)"
}
