/*
 * Fetches pizza finder data over HTTP and turns the JSON replies into typed models. The public
 * calls all go through the private get, which builds the URL from the trimmed base and a query map
 * and runs the request synchronously on the shared OkHttpClient. A non-2xx status goes to failure;
 * a successful JSONObject goes to one of the parse functions. The parsers rely on the field
 * readers str, dbl, int, bool, httpUrl and phone, which return null for an unusable value, so a
 * bad row is dropped while the rest of the reply survives. No mutable state is kept between calls,
 * and each outcome is an Ok or a Failure carrying an ErrorKind.
 */
package com.torleria.nativeapp.pizza

import java.io.IOException
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Read-only client for the pizza finder endpoints.
 *
 * Every call is a GET to one of `/api/pizza/countries`, `/cities`,
 * `/districts` or `/places` below [base], and every outcome is a [Result].
 *
 * `/places`'s `tier` is treated as `"build"` (BUILD) or `"custom"` (CUSTOM);
 * anything else is parsed as [Tier.OTHER] rather than rejecting the whole
 * response over one unfamiliar label.
 */
class PizzaFinderApi(
    private val client: OkHttpClient,
    base: String,
) {

    /**
     * Trailing slashes are stripped so that appending a path that starts with '/' never yields a
     * double slash; a base ending in "//" loses both.
     */
    private val base: String = base.trimEnd('/')

    /**
     * Sends no query parameters; the reply is read by parseCountries.
     */
    fun countries(): Result<Countries> = get("/api/pizza/countries", emptyMap()) { parseCountries(it) }

    /**
     * The country value is passed as given; addQueryParameter in get percent-encodes it.
     */
    fun cities(country: String): Result<Cities> = get(
        "/api/pizza/cities",
        mapOf("country" to country),
    ) { parseCities(it) }

    /**
     * Both keys are sent even when a value is empty, because only places drops an optional
     * parameter.
     */
    fun districts(country: String, city: String): Result<Districts> = get(
        "/api/pizza/districts",
        mapOf("country" to country, "city" to city),
    ) { parseDistricts(it) }

    /**
     * @param district optional -- blank/absent means "the whole city", not an error.
     */
    fun places(country: String, city: String, district: String?): Result<Places> {
        // A LinkedHashMap keeps the parameters in insertion order, so the URL always reads
        // country, city, then the optional district.
        val query = LinkedHashMap<String, String>()
        query["country"] = country
        query["city"] = city
        // A null, empty or whitespace-only district is left out entirely, so the server sees a
        // city-wide request rather than an empty district filter.
        if (!district.isNullOrBlank()) {
            query["district"] = district
        }
        return get("/api/pizza/places", query) { parsePlaces(it) }
    }

    /** GET [path] below the base with [query], parsed by [parse]: the finder screen's loads. */
    fun <T> fetch(path: String, query: Map<String, String>, parse: (JSONObject) -> T): Result<T> = get(path, query, parse)

    // ------------------------------------------------------------------ //
    // Models                                                               //
    // ------------------------------------------------------------------ //

    data class Country(
        val code: String,
        val name: String,
        val cities: Int,
    )

    /**
     * The countries list holds only rows that passed parseCountries' two-letter code check.
     */
    data class Countries(
        val countries: List<Country>,
        /** Null when the response carries none. */
        val attribution: String?,
    )

    /**
     * Built only by parseCity, so id and name are never blank and lat/lon are inside the valid
     * ranges.
     */
    data class City(
        val id: String,
        val name: String,
        val region: String?,
        val lat: Double,
        val lon: Double,
        val population: Long,
        val districts: Int,
    )

    /**
     * The country is null when the reply has no country object or that object lacks a code.
     */
    data class Cities(
        val country: Country?,
        val cities: List<City>,
    )

    data class District(
        val id: String,
        val name: String,
        val kind: String,
        val lat: Double,
        val lon: Double,
    )

    /**
     * The city is null when the reply has no city object or parseCity rejects it.
     */
    data class Districts(
        val city: City?,
        val districts: List<District>,
    )

    /**
     * OTHER covers both a missing tier and any label other than build or custom, compared
     * case-insensitively.
     */
    enum class Tier { BUILD, CUSTOM, OTHER }

    /**
     * Every Place comes from parsePlaces, so phone, website and osmUrl have already passed phone()
     * or httpUrl(), and a null means either absent or rejected.
     */
    data class Place(
        val id: String,
        val name: String?,
        val lat: Double,
        val lon: Double,
        val distanceM: Double?,
        val tier: Tier,
        val tierLabel: String?,
        val reasons: List<String>,
        val brand: String?,
        val cuisine: String?,
        val address: String?,
        val phone: String?,
        val website: String?,
        val openingHours: String?,
        val takeaway: Boolean?,
        val delivery: Boolean?,
        val osmUrl: String?,
    ) {
        /**
         * True when at least one contact field survived validation; the address is not counted.
         */
        val hasContact: Boolean get() = phone != null || website != null
    }

    data class Places(
        val centerLat: Double,
        val centerLon: Double,
        val centerLabel: String?,
        val radiusM: Double,
        val places: List<Place>,
        /** Taken from the response's `counts` when present, otherwise counted from [places]. */
        val countBuild: Int,
        val countCustom: Int,
        val source: String?,
        val cached: Boolean,
        val fetchedAt: String?,
    )

    /**
     * NETWORK comes from I/O or runtime exceptions during the call, MALFORMED from an unparseable
     * success body, and the other kinds come from failure; BAD_REQUEST is also used when the URL
     * cannot be built.
     */
    enum class ErrorKind {
        NETWORK,
        RATE_LIMITED,
        BUSY,
        NOT_FOUND,
        BAD_REQUEST,
        SERVER,
        MALFORMED,
    }

    /**
     * Failure extends Result<Nothing>, and because T is covariant ("out"), one Failure value fits
     * any Result<T> return type.
     */
    sealed class Result<out T> {
        data class Ok<T>(val value: T) : Result<T>()

        data class Failure(
            val kind: ErrorKind,
            /** The `error` field of an error response, or a local code such as "network" or "malformed". */
            val code: String? = null,
            /** The `message` field of an error response, when present. */
            val message: String? = null,
            val retryAfterSeconds: Int? = null,
            val fallbackUrl: String? = null,
        ) : Result<Nothing>()
    }

    // ------------------------------------------------------------------ //
    // Transport                                                            //
    // ------------------------------------------------------------------ //

    private fun <T> get(
        path: String,
        query: Map<String, String>,
        parse: (JSONObject) -> T,
    ): Result<T> {
        // An unparseable base plus path, for example a base without an http or https scheme, stops
        // here before any request is made.
        val url = (base + path).toHttpUrlOrNull()
            ?: return Result.Failure(ErrorKind.BAD_REQUEST, code = "bad_url")
        val urlBuilder = url.newBuilder() ?: return Result.Failure(ErrorKind.BAD_REQUEST, code = "bad_url")
        // Each value is percent-encoded by addQueryParameter, so spaces or '&' in a city name
        // cannot split the query.
        query.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value) }
        val finalUrl = urlBuilder.build()
            ?: return Result.Failure(ErrorKind.BAD_REQUEST, code = "bad_url")

        val request = Request.Builder()
            .url(finalUrl)
            .get()
            .header("Accept", "application/json")
            .build()

        // execute() blocks the calling thread until the reply arrives, so callers need to run this
        // off any thread that must stay responsive.
        return try {
            // The use block closes the response on every path, including the early return and any
            // exception.
            client.newCall(request).execute().use { response ->
                val raw = response.body?.string() ?: ""
                // The body is parsed before the status check so that failure can read the error,
                // message, retry_after and fallback_url fields of an error reply.
                val json = try {
                    JSONObject(raw)
                } catch (e: Exception) {
                    null
                }
                // Error replies never reach parse, so a JSON error object is not taken for data.
                if (!response.isSuccessful) {
                    return failure(response.code, json, response.header("Retry-After"))
                }
                val parsed = if (json != null) {
                    try {
                        // Any exception thrown by the parser is turned into null, and the caller
                        // then receives MALFORMED instead of a crash.
                        parse(json)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                if (parsed == null) {
                    // This covers a non-JSON or empty body on a 2xx reply as well as a parser
                    // exception.
                    Result.Failure(ErrorKind.MALFORMED, code = "malformed")
                } else {
                    Result.Ok(parsed)
                }
            }
        } catch (e: IOException) {
            // The exception text is deliberately not passed on.
            Result.Failure(ErrorKind.NETWORK, code = "network")
        } catch (e: RuntimeException) {
            // Runtime failures during the call are reported the same way as I/O failures, with the
            // same "network" code.
            Result.Failure(ErrorKind.NETWORK, code = "network")
        }
    }

    /**
     * The companion holds stateless helpers that get uses; they can also be called directly on a
     * JSONObject, with no client involved.
     */
    companion object {
        /**
         * Builds the Failure for a non-2xx response from the status, the
         * parsed body (if any) and the Retry-After header.
         */
        fun failure(status: Int, json: JSONObject?, retryAfterHeader: String?): Result.Failure {
            // Both fields are null when the error body was not JSON, and the kind then comes from
            // the status alone.
            val code = json?.let { str(it, "error") }
            val message = json?.let { str(it, "message") }
            // The `Retry-After` header wins over the body's `retry_after` field.
            val retryAfter = retryAfterHeader?.trim()?.toIntOrNull()?.takeIf { it >= 0 }
                ?: json?.let { int(it, "retry_after") }?.takeIf { it >= 0 }
            // The fallback link is kept only if httpUrl accepts it as an http(s) URL.
            val fallback = json?.let { httpUrl(str(it, "fallback_url")) }

            // The branches are checked in order, so the body's code can override the status. For
            // example, 500 with error "busy" gives BUSY, 503 gives BUSY, 404 gives NOT_FOUND, 401
            // or 422 gives BAD_REQUEST, and 500, 502 or any non-4xx status gives SERVER.
            val kind = when {
                // A 429 is RATE_LIMITED whatever the body says, and so is any status whose body
                // carries "rate_limited".
                status == 429 || code == "rate_limited" -> ErrorKind.RATE_LIMITED
                status == 503 || code == "busy" -> ErrorKind.BUSY
                status == 404 -> ErrorKind.NOT_FOUND
                status in 400..499 -> ErrorKind.BAD_REQUEST
                else -> ErrorKind.SERVER
            }
            return Result.Failure(
                kind = kind,
                code = code,
                message = message,
                retryAfterSeconds = retryAfter,
                fallbackUrl = fallback,
            )
        }

        // ------------------------------------------------------------------ //
        // Parsing                                                              //
        //                                                                       //
        // Lenient: a malformed row is skipped rather than failing the whole     //
        // response.                                                             //
        // ------------------------------------------------------------------ //

        fun parseCountries(o: JSONObject): Countries {
            val out = ArrayList<Country>()
            for (c in objects(o.optJSONArray("countries"))) {
                // Codes are uppercased before checking, so "de" passes as "DE" while "DEU", "D1"
                // or a missing code drops the row.
                val code = str(c, "code")?.uppercase() ?: continue
                if (!code.matches(Regex("[A-Z]{2}"))) continue
                // A missing name falls back to the code, and a missing city count to 0; a
                // fractional count is truncated by int.
                out.add(Country(code, str(c, "name") ?: code, int(c, "cities") ?: 0))
            }
            return Countries(out, str(o, "attribution"))
        }

        fun parseCity(c: JSONObject): City? {
            // Id, coordinates and name are all required; any one missing or out of range makes the
            // whole city null.
            val id = str(c, "id") ?: return null
            val lat = dbl(c, "lat") ?: return null
            val lon = dbl(c, "lon") ?: return null
            if (!validLatLon(lat, lon)) return null
            return City(
                id = id,
                name = str(c, "name") ?: return null,
                region = str(c, "region"),
                lat = lat,
                lon = lon,
                // JSON numbers arrive as doubles; a missing or non-numeric
                // population reads as 0.
                population = dbl(c, "population")?.toLong() ?: 0L,
                districts = int(c, "districts") ?: 0,
            )
        }

        fun parseCities(o: JSONObject): Cities {
            val country = o.optJSONObject("country")?.let {
                // The code is uppercased but, unlike in parseCountries, taken as is without a
                // format check.
                str(it, "code")?.let { code -> Country(code.uppercase(), str(it, "name") ?: code, int(it, "cities") ?: 0) }
            }
            val list = objects(o.optJSONArray("cities"))
                .mapNotNull { parseCity(it) }
            return Cities(country, list)
        }

        fun parseDistricts(o: JSONObject): Districts {
            val out = ArrayList<District>()
            for (d in objects(o.optJSONArray("districts"))) {
                val id = str(d, "id") ?: continue
                val name = str(d, "name") ?: continue
                val lat = dbl(d, "lat") ?: continue
                val lon = dbl(d, "lon") ?: continue
                if (!validLatLon(lat, lon)) continue
                // A district without a kind is labelled "district".
                out.add(District(id, name, str(d, "kind") ?: "district", lat, lon))
            }
            val city = o.optJSONObject("city")?.let { parseCity(it) }
            return Districts(city, out)
        }

        fun parsePlaces(o: JSONObject): Places {
            val center = o.optJSONObject("center")
            // Each coordinate is null on its own when missing, and both are needed below for a
            // computed distance.
            val centerLat = center?.let { dbl(it, "lat") }
            val centerLon = center?.let { dbl(it, "lon") }

            val places = ArrayList<Place>()
            for (p in objects(o.optJSONArray("places"))) {
                val lat = dbl(p, "lat") ?: continue
                val lon = dbl(p, "lon") ?: continue
                if (!validLatLon(lat, lon)) continue
                // Matching ignores case, so "Build" and "BUILD" both give BUILD.
                val tier = when (str(p, "tier")?.lowercase()) {
                    "build" -> Tier.BUILD
                    "custom" -> Tier.CUSTOM
                    else -> Tier.OTHER
                }
                places.add(
                    Place(
                        id = str(p, "id") ?: "$lat,$lon",
                        name = str(p, "name"),
                        lat = lat,
                        lon = lon,
                        distanceM = dbl(p, "distance_m")?.takeIf { it >= 0 }
                            ?: if (centerLat != null && centerLon != null) {
                                haversineM(centerLat, centerLon, lat, lon)
                            } else {
                                null
                            },
                        tier = tier,
                        tierLabel = str(p, "tier_label"),
                        reasons = strings(p.optJSONArray("reasons")),
                        brand = str(p, "brand"),
                        cuisine = str(p, "cuisine"),
                        address = str(p, "address"),
                        phone = phone(str(p, "phone")),
                        website = httpUrl(str(p, "website")),
                        openingHours = str(p, "opening_hours"),
                        takeaway = bool(p, "takeaway"),
                        delivery = bool(p, "delivery"),
                        osmUrl = httpUrl(str(p, "osm_url"))?.takeIf { it.startsWith("https://www.openstreetmap.org/") },
                    )
                )
            }

            // When counts exists but lacks "build" or "custom", int returns null and that count
            // falls back to counting places by tier.
            val counts = o.optJSONObject("counts")
            // Use the response's `center` when complete and valid, otherwise
            // the average position of the places (or 0,0 without any).
            val (lat, lon) = if (centerLat != null && centerLon != null && validLatLon(centerLat, centerLon)) {
                // With a valid center, the center fields pass through unchanged even when the
                // places lie far away.
                centerLat to centerLon
            } else {
                (if (places.isEmpty()) 0.0 else places.map { it.lat }.average()) to
                    (if (places.isEmpty()) 0.0 else places.map { it.lon }.average())
            }
            // Example fallback: places at lat 10 and 12, lon 20 and 24, with no usable center,
            // give a center of 11, 22.
            return Places(
                centerLat = lat,
                centerLon = lon,
                centerLabel = center?.let { str(it, "label") },
                radiusM = dbl(o, "radius_m") ?: 0.0,
                places = places,
                countBuild = counts?.let { int(it, "build") } ?: places.count { it.tier == Tier.BUILD },
                countCustom = counts?.let { int(it, "custom") } ?: places.count { it.tier == Tier.CUSTOM },
                source = str(o, "source"),
                cached = o.optBoolean("cached", false),
                fetchedAt = str(o, "fetched_at"),
            )
        }

        // ------------------------------------------------------------------ //
        // Field parsers                                                        //
        //                                                                       //
        // All server input is untrusted; these read a field or return null,    //
        // never throw.                                                          //
        // ------------------------------------------------------------------ //

        fun str(o: JSONObject, k: String): String? {
            // The has/isNull check makes a missing key and an explicit JSON null both read as
            // absent.
            if (!o.has(k) || o.isNull(k)) return null
            val v = o.opt(k) ?: return null
            val s = when (v) {
                is String -> v
                is Number -> {
                    // Render a whole number without a trailing ".0".
                    val d = v.toDouble()
                    // Whole numbers below 1e15 print without a fraction: 3.0 gives "3", 2.5 stays
                    // "2.5", and 1e20 prints as "1.0E20".
                    if (d == floor(d) && !d.isInfinite() && abs(d) < 1e15) d.toLong().toString() else d.toString()
                }
                is Boolean -> v.toString()
                // Objects/arrays are never a sane scalar for any key read here; refuse
                // them outright rather than inventing a rendering for them.
                else -> return null
            }
            // Surrounding whitespace is trimmed, and a value that is empty after trimming reads as
            // absent.
            return s.trim().takeIf { it.isNotEmpty() }
        }

        /** Null, non-number, NaN, and +/-Infinity all read as "absent", never an exception or a wild value. */
        fun dbl(o: JSONObject, k: String): Double? {
            // Checking the key first keeps a missing field from turning into a default number.
            if (!o.has(k) || o.isNull(k)) return null
            // optDouble yields NaN when the value cannot be read as a number, and that NaN is then
            // rejected on the next line.
            val v = o.optDouble(k)
            if (v.isNaN() || v.isInfinite()) return null
            return v
        }

        /**
         * Kotlin's toInt truncates toward zero and saturates, so 3.9 gives 3, -2.5 gives -2, and
         * 1e12 gives Int.MAX_VALUE.
         */
        fun int(o: JSONObject, k: String): Int? = dbl(o, k)?.toInt()

        /**
         * Accepts JSON booleans, numbers (non-zero is true) and the strings
         * `"yes"`/`"no"`/`"true"`/`"false"`/`"1"`/`"0"`. Anything else reads
         * as "absent", never guessed at.
         */
        fun bool(o: JSONObject, k: String): Boolean? {
            if (!o.has(k) || o.isNull(k)) return null
            // A number is converted to Int before the zero test, so only its whole part decides
            // the result.
            return when (val v = o.opt(k)) {
                is Boolean -> v
                is String -> when (v.trim().lowercase()) {
                    "1", "yes", "true" -> true
                    "0", "no", "false" -> false
                    else -> null
                }
                is Number -> v.toInt() != 0
                else -> null
            }
        }

        /**
         * Elements that are not objects are skipped by optJSONObject returning null; a missing
         * array gives an empty list.
         */
        private fun objects(a: JSONArray?): List<JSONObject> =
            if (a == null) emptyList() else (0 until a.length()).mapNotNull(a::optJSONObject)

        /**
         * Only string elements that are not blank are kept, trimmed; numbers, nulls and nested
         * values are dropped.
         */
        private fun strings(a: JSONArray?): List<String> =
            if (a == null) emptyList()
            else (0 until a.length()).mapNotNull { i ->
                if (a.isNull(i)) null else (a.opt(i) as? String)?.takeIf(String::isNotBlank)?.trim()
            }

        /**
         * Returns an http(s) URL in OkHttp's canonical form, or null.
         */
        fun httpUrl(raw: String?): String? {
            val value = raw?.trim() ?: return null
            // A value with inner whitespace is rejected rather than encoded.
            if (value.isEmpty() || value.any(Char::isWhitespace)) return null
            if (value.startsWith("https://", ignoreCase = true) || value.startsWith("http://", ignoreCase = true)) {
                // An explicit http or https value is kept only if OkHttp can parse it, and its
                // toString gives the normalized form.
                return value.toHttpUrlOrNull()?.toString()
            }
            // Refuse anything already trying to be a URI with another scheme
            // ("tel:", "javascript:", "mailto:", "foo://", ...) rather than trying to
            // "fix" it by prefixing https -- that would turn an attacker-controlled
            // scheme into a host name.
            if (value.contains("://") || value.contains(':')) return null
            // A bare word with no dot, such as "localhost", is not treated as a host.
            if (!value.contains('.')) return null
            return "https://$value".toHttpUrlOrNull()?.toString()
        }

        fun phone(raw: String?): String? {
            // Only the first of several listed numbers is used.
            val first = raw?.split(';', ',')?.firstOrNull()?.trim() ?: return null
            // Values over 32 characters, or empty after trimming, are rejected.
            if (first.isEmpty() || first.length > 32) return null
            // Besides digits, only plus, space, hyphen, parentheses, dot, no-break space and slash
            // are allowed, so a letter such as "ext" rejects the whole value.
            if (first.any { !it.isDigit() && it !in "+ -().\u00A0/" }) return null
            // At least four digits are required, so "+-()" or "12" is rejected.
            if (first.count(Char::isDigit) < 4) return null
            return first
        }

        /**
         * Great-circle distance in metres by the haversine formula, with 6.371E6 m as the Earth
         * radius. One degree of latitude at equal longitude gives about 111,195 m.
         */
        fun haversineM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val phi1 = Math.toRadians(lat1)
            val phi2 = Math.toRadians(lat2)
            val dLon = Math.toRadians(lon2 - lon1)
            val halfDLat = (phi2 - phi1) / 2.0
            val halfDLon = dLon / 2.0
            val a = sin(halfDLat) * sin(halfDLat) +
                cos(phi1) * cos(phi2) * sin(halfDLon) * sin(halfDLon)
            // Floating-point noise can push `a` just outside [0, 1]; clamp
            // before sqrt/asin rather than inheriting a NaN.
            return 2.0 * 6.371E6 * asin(sqrt(a.coerceIn(0.0, 1.0)))
        }

        /**
         * Both bounds are inclusive, so the poles and the ±180 meridian are accepted.
         */
        fun validLatLon(lat: Double, lon: Double): Boolean =
            lat in -90.0..90.0 && lon in -180.0..180.0
    }
}
