/*
 * Provides companion helpers that reproduce JavaScript value rules (truthiness, String(),
 * JSON.stringify, number printing and parsing, whitespace trimming), parse recipe text and query
 * filters, encode bytes and ALPN lists, and load a byte-level BPE tokenizer from tokenizer.json.
 * fromTokenizerJson is the main path: it validates the document, rewrites each Split regex into a
 * Java Pattern, builds vocab and merge tables keyed by left * base + right, and builds added-token
 * matchers through buildRegexMatcher, which returns instances holding a pattern and a content map.
 * parseEntry runs lines through trimJs, normalizeText and parseAmount to fill a ParsedRecipe.
 * Apart from one volatile instance slot, the helpers keep no state.
 */
package tokenizer

import android.content.Context
import android.graphics.Path
import android.os.Build
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import android.view.ScrollFeedbackProvider
import app.assistant.BYTE_STRINGS
import app.assistant.CODE_POINT_BYTES
import app.assistant.EngineNotReadyException as AllocationException
import app.assistant.GenerationOptions as AddedToken
import app.assistant.ParsedIngredient as IngredientLine
import app.assistant.Tokenizer as BpeTokenizer
import app.assistant.Vocabulary as MergeTable
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.torleria.nativeapp.ml.brain.Constraints as RecipeQuery
import com.torleria.nativeapp.ml.brain.Dim as Dimension
import com.torleria.nativeapp.ml.brain.IngRef as StemGroup
import com.torleria.nativeapp.ml.brain.TimeLimit as TimeFilter
import com.torleria.nativeapp.tools.FlavorEngine.Strength as Rating
import app.assistant.ParsedRecipe
import engine.SectionLabels
import engine.TextPatterns
import okhttp3.Protocol
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.ArrayDeque
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.regex.Pattern
import kotlin.math.absoluteValue
import kotlin.math.floor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance carries an integer kind fixed at construction; the added-token constructor sets it
 * to 12, and toString and the View constructor branch on it. As a SupportSQLiteOpenHelper.Factory
 * it passes every create call on to the framework factory.
 */
class TokenizerUtils(@JvmField val kind: Int) : SupportSQLiteOpenHelper.Factory {

    /** For a matcher of added tokens: the alternation of their contents and the tokens by content. */
    var pattern: Pattern? = null
    /**
     * Keys are token contents in first-seen order and values are the first AddedToken with that
     * content. Both fields stay null unless the (Pattern, LinkedHashMap) constructor was used.
     */
    var tokens: Map<String, AddedToken>? = null

    /**
     * buildRegexMatcher calls this constructor; the map is stored by reference, not copied.
     */
    constructor(pattern: Pattern, map: LinkedHashMap<String, AddedToken>) : this(12) {
        this.pattern = pattern
        this.tokens = map
    }

    /**
     * For kind 28 on API level 35 or newer, it asks ScrollFeedbackProvider to create a provider
     * for the view; on older levels it constructs another instance with kind 27 for the same view.
     * Any other kind only stores the value.
     */
    constructor(view: View, kind: Int) : this(kind) {
        when (kind) {
            28 -> {
                if (Build.VERSION.SDK_INT >= 35) {
                    ScrollFeedbackProvider.createProvider(view)
                } else {
                    TokenizerUtils(view, 27)
                }
            }
        }
    }

    /**
     * Builds a fresh FrameworkSQLiteOpenHelperFactory on each call and returns its helper, passing
     * the configuration through unchanged.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    /**
     * Both scroll callbacks have empty bodies, so calling them has no effect.
     */
    fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean) {}

    fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {}

    /**
     * Kind 4 prints as an empty map, which is "{}"; every other kind uses the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            4 -> Collections.EMPTY_MAP.toString()
            else -> super.toString()
        }
    }

    /**
     * Asks Gson's ConstructorConstructor, set up with no instance creators and no reflection
     * filters, for a constructor of the given type; allowUnsafe is passed as Gson's flag for
     * unsafe allocation.
     */
    fun getConstructor(typeToken: TypeToken<*>, allowUnsafe: Boolean): ObjectConstructor<*> =
        ConstructorConstructor(emptyMap(), allowUnsafe, emptyList()).get(typeToken)

    companion object {
        // Volatile, so a value written by one thread is seen by other threads without locking.
        @Volatile
        @JvmField
        var instance: TokenizerUtils? = null

        @JvmStatic
        fun roundTo(i: Int, d: Double): Double {
            val pow = Math.pow(10.0, i.toDouble())
            return jsRound(d * pow) / pow
        }

        // Rounds half up, keeping NaN and infinities as they are.
        @JvmStatic
        fun jsRound(d: Double): Double {
            if (!d.isNaN() && !d.isInfinite()) {
                // Ties go toward positive infinity, so 2.5 gives 3.0 and -2.5 gives -2.0 (floor
                // -3.0, remainder 0.5), as JavaScript's Math.round does.
                val floor = floor(d)
                return if (d - floor >= 0.5) floor + 1.0 else floor
            }
            return d
        }

        @JvmStatic
        fun parseLong(jsonElement: JsonElement?): Long? {
            if (jsonElement is JsonPrimitive && jsonElement.isNumber) {
                val asDouble: Double
                try {
                    asDouble = java.lang.Double.parseDouble(jsonElement.asString)
                } catch (unused: NumberFormatException) {
                    return null
                }
                if (Math.abs(asDouble) > 9.007199254740991E15 || asDouble != floor(asDouble)) {
                    return null
                }
                return asDouble.toLong()
            }
            return null
        }

        @JvmStatic
        fun utf8Encode(str: String): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream(str.length + 8)
            var i = 0
            while (i < str.length) {
                var codePointAt = str.codePointAt(i)
                i += Character.charCount(codePointAt)
                // codePointAt joins a valid surrogate pair into one code point, so only a lone
                // surrogate lands in D800..DFFF; it is written as U+FFFD instead of as invalid
                // UTF-8.
                if (0xD800 <= codePointAt && codePointAt < 0xE000) codePointAt =
                    65533 // unpaired surrogate
                if (codePointAt < 0x80) {
                    byteArrayOutputStream.write(codePointAt)
                } else if (codePointAt < 0x800) {
                    byteArrayOutputStream.write(codePointAt shr 6 or 0xC0)
                    byteArrayOutputStream.write(codePointAt and 0x3F or 0x80)
                } else if (codePointAt < 0x10000) {
                    byteArrayOutputStream.write(codePointAt shr 12 or 0xE0)
                    byteArrayOutputStream.write(codePointAt shr 6 and 0x3F or 0x80)
                    byteArrayOutputStream.write(codePointAt and 0x3F or 0x80)
                } else {
                    byteArrayOutputStream.write(codePointAt shr 18 or 0xF0)
                    byteArrayOutputStream.write(codePointAt shr 12 and 0x3F or 0x80)
                    byteArrayOutputStream.write(codePointAt shr 6 and 0x3F or 0x80)
                    byteArrayOutputStream.write(codePointAt and 0x3F or 0x80)
                }
            }
            return byteArrayOutputStream.toByteArray()
        }

        @JvmStatic
        fun parseQuality(str: String): Rating {
            when (str.lowercase(Locale.ROOT)) {
                "excellent" -> return Rating.EXCELLENT
                "good" -> return Rating.GOOD
                else -> return Rating.WORKS
            }
        }

        @JvmStatic
        fun parseAmount(str: String?): Double? {
            val trimmed: String = trimJs(str ?: "")
            val unicodeMatch = TextPatterns.UNICODE_FRACTION.find(trimmed, 0)
            if (unicodeMatch != null) {
                var whole: Double = 0.0
                // An empty first group means there is no whole part, so a bare fraction character
                // counts alone.
                if (unicodeMatch.groupValues[1].isNotEmpty()) {
                    whole = java.lang.Double.parseDouble(unicodeMatch.groupValues[1])
                }
                // getValue throws if the captured character has no entry, so FRACTION_VALUES must
                // cover every character UNICODE_FRACTION can capture.
                return whole + TextPatterns.FRACTION_VALUES.getValue(unicodeMatch.groupValues[2][0])
            }
            val mixedMatch = TextPatterns.MIXED_FRACTION.find(trimmed, 0)
            if (mixedMatch != null) {
                val denominator = java.lang.Double.parseDouble(mixedMatch.groupValues[3])
                // A zero denominator skips this pattern instead of giving Infinity, and the next
                // pattern is tried. If MIXED_FRACTION captures 1, 1 and 2, the result is 1 + 1 / 2
                // = 1.5.
                if (denominator != 0.0) {
                    return java.lang.Double.parseDouble(mixedMatch.groupValues[1]) + java.lang.Double.parseDouble(
                        mixedMatch.groupValues[2]
                    ) / denominator
                }
            }
            val fractionMatch = TextPatterns.SIMPLE_FRACTION.find(trimmed, 0)
            if (fractionMatch != null) {
                val denominator = java.lang.Double.parseDouble(fractionMatch.groupValues[2])
                if (denominator != 0.0) {
                    return java.lang.Double.parseDouble(fractionMatch.groupValues[1]) / denominator
                }
            }
            val decimalMatch = TextPatterns.DECIMAL_COMMA.find(trimmed, 0)
            if (decimalMatch != null) {
                // A comma decimal separator becomes a point before parsing, so a captured 2,5
                // gives 2.5.
                return java.lang.Double.parseDouble(decimalMatch.groupValues[1].replace(',', '.'))
            }
            return null
        }

        @JvmStatic
        fun parseEntry(str: String?): ParsedRecipe {
            var title = ""
            val lines = (str ?: "").split("\n")
            val ingredients = ArrayList<IngredientLine>()
            val steps = ArrayList<String>()
            var servingsUnit = ""
            var description = ""
            var note = ""
            var language: String? = null
            var servings = 0.0
            var section: String? = null
            for (line in lines) {
                val trimmed: String = trimJs(line)
                if (trimmed.isEmpty()) {
                    continue
                }
                val titleMatch = TextPatterns.TITLE_LINE.find(trimmed, 0)
                // A title match on a line starting with ### is not treated as a title, so that
                // line falls through to HEADING_LINE. Only the first title is kept; later title
                // lines are still consumed.
                if (titleMatch != null && !trimmed.startsWith("###")) {
                    if (title.isEmpty()) {
                        title = trimJs(titleMatch.groupValues[1])
                    }
                    continue
                }
                val headingMatch = TextPatterns.HEADING_LINE.find(trimmed, 0)
                if (headingMatch != null) {
                    val heading = normalizeText(headingMatch.groupValues[1])
                    // Every heading first clears the section, so a heading matching no known label
                    // ends the current list and the lines under it are ignored.
                    section = null
                    // All languages are checked. language is set by the first matching heading or
                    // servings label and never changes after that.
                    for (key in TextPatterns.LANGUAGES) {
                        val labels: SectionLabels = TextPatterns.LABELS.getValue(key)
                        if (heading == normalizeText(labels.ingredientsLabel)) {
                            section = "ing"
                            if (language == null) {
                                language = key
                            }
                        }
                        if (heading == normalizeText(labels.methodLabel)) {
                            section = "method"
                            if (language == null) {
                                language = key
                            }
                        }
                    }
                    continue
                }
                val servingsMatch = TextPatterns.SERVINGS_LINE.find(trimmed, 0)
                // Servings lines count only outside a section. The line is consumed even when its
                // label matches no language, and an amount that parseAmount cannot read leaves
                // servings at 0.0. Group 2 holds the amount and group 4 the unit.
                if (servingsMatch != null && section == null) {
                    val label: String = trimJs(normalizeText(servingsMatch.groupValues[1]))
                    for (key in TextPatterns.LANGUAGES) {
                        if (label == normalizeText(TextPatterns.LABELS.getValue(key).servingsLabel)) {
                            val amount: Double? = parseAmount(servingsMatch.groupValues[2])
                            servings = amount ?: 0.0
                            if (language == null) {
                                language = key
                            }
                            servingsUnit = trimJs(servingsMatch.groupValues[4])
                        }
                    }
                    continue
                }
                val labeledMatch = TextPatterns.LABELED_LINE.find(trimmed, 0)
                if (labeledMatch != null) {
                    val label: String = trimJs(normalizeText(labeledMatch.groupValues[1]))
                    for (key in TextPatterns.LANGUAGES) {
                        // The note label is compared for every language, and a later labeled line
                        // with a matching label replaces the note. While note is still empty, a
                        // labeled line that is not a note falls through to the section checks
                        // below.
                        if (label == normalizeText(TextPatterns.LABELS.getValue(key).noteLabel)) {
                            note = trimJs(labeledMatch.groupValues[2])
                        }
                    }
                    if (note.isNotEmpty()) {
                        // Once a note is known, a labeled line leaves the current section.
                        section = null
                        continue
                    }
                }
                if (section == "ing") {
                    // The bullet marker is removed before the quantity check. With a quantity
                    // prefix, group 1 goes through parseAmount and group 2 is the name; without
                    // one, the amount is null and the whole item is the name. The stripped item is
                    // kept as the third field either way.
                    if (TextPatterns.BULLET_ITEM.containsMatchIn(trimmed)) {
                        val item = TextPatterns.BULLET_ITEM.replaceFirst(trimmed, "")
                        val quantityMatch = TextPatterns.QUANTITY_PREFIX.find(item, 0)
                        ingredients.add(
                            if (quantityMatch != null) {
                                IngredientLine(parseAmount(quantityMatch.groupValues[1]), quantityMatch.groupValues[2], item)
                            } else {
                                IngredientLine(null, item, item)
                            }
                        )
                        continue
                    }
                }
                if (section == "method") {
                    // Numbered lines in a method section become steps with the numbering removed.
                    // Unnumbered lines there are dropped, because the description rule below needs
                    // no section.
                    if (TextPatterns.NUMBERED_ITEM.containsMatchIn(trimmed)) {
                        steps.add(TextPatterns.NUMBERED_ITEM.replaceFirst(trimmed, ""))
                        continue
                    }
                }
                // The description is the first otherwise unused line after the title, outside any
                // section, that does not start with **; later lines of that kind are dropped.
                if (section == null && title.isNotEmpty() && description.isEmpty() && !trimmed.startsWith("**")) {
                    description = trimmed
                }
            }
            return ParsedRecipe(title, servings, servingsUnit, description, ingredients, steps, note, language)
        }

        @JvmStatic
        fun singularize(str: String): String {
            return if (str.length <= 4 || !str.endsWith("ies")) if (str.length <= 4 || !str.endsWith(
                    "oes"
                )
            ) if (str.length <= 3 || !str.endsWith("s") || str.get(
                    str.length - 2
                ) == 's'
            ) str else str.substring(
                0,
                str.length - 1
            ) else str.substring(
                0,
                str.length - 2
            ) else str.substring(0, str.length - 3) + "y"
        }

        @JvmStatic
        fun normalizeText(str: String): String {
            return trimJs(
                TextPatterns.REPEATED_SPACES.replace(
                    TextPatterns.NON_ALPHANUMERIC.replace(
                        TextPatterns.COMBINING_MARKS.replace(
                            Normalizer.normalize(
                                str.lowercase(Locale.ROOT),
                                Normalizer.Form.NFKD
                            ),
                            ""
                        ).replace(
                            'ı', 'i'
                        ), " "
                    ), " "
                )
            )
        }

        @JvmStatic
        fun normalizeWords(s: String): String {
            return normalizeText(s).split(" ").joinToString(" ") { singularize(it) }
        }

        // Converts a value to text the way JavaScript's String() does.
        @JvmStatic
        fun jsToString(jsonElement: JsonElement?): String {
            // A Kotlin null stands for a missing value and prints as undefined, while JsonNull
            // prints as null; these match JavaScript's two separate cases.
            if (jsonElement == null) {
                return "undefined"
            }
            if (jsonElement is JsonNull) {
                return "null"
            }
            if (jsonElement is JsonPrimitive) {
                val jsonPrimitive: JsonPrimitive = jsonElement
                if (jsonPrimitive.isString) {
                    return jsonPrimitive.asString
                }
                return if (jsonPrimitive.isBoolean) {
                    java.lang.String.valueOf(jsonPrimitive.asBoolean)
                } else formatJsNumber(jsonPrimitive.asDouble)
            }
            // Array elements are converted recursively and joined by commas without brackets, so
            // [1,[2,3]] prints as 1,2,3 and an empty array prints as empty text.
            if (jsonElement is JsonArray) {
                return jsonElement.joinToString(
                    ","
                ) { element -> jsToString(element) }
            }
            // Any remaining element is a JsonObject and prints as [object Object].
            return "[object Object]"
        }

        @JvmStatic
        fun trimJs(trim: String): String {
            var i = 0
            var length = trim.length
            while (i < length && isJsWhitespace(trim[i])) {
                i++
            }
            while (length > i && isJsWhitespace(trim[length - 1])) {
                length--
            }
            return trim.substring(i, length)
        }

        @JvmStatic
        fun isJsWhitespace(c: Char): Boolean {
            if (c == ' ' || c in '\t'..'\r' || c == '\u00a0' || c == '\u1680' || c in '\u2000'..'\u200a' || c == '\u2028' || c == '\u2029' || c == '\u202f' || c == '\u205f' || c == '\u3000' || c == '\ufeff') {
                return true
            }
            return false
        }

        // Formats a number the way JavaScript prints it.
        @JvmStatic
        fun formatJsNumber(d: Double): String {
            if (d.isNaN()) {
                return "NaN"
            }
            if (d.isInfinite()) {
                return if (d > 0.0) "Infinity" else "-Infinity"
            }
            // Both 0.0 and -0.0 compare equal to 0.0 here, so negative zero prints as 0.
            if (d == 0.0) {
                return "0"
            }
            val negative = d < 0.0
            // The sign is handled separately. Only the Double.toString text of the magnitude feeds
            // BigDecimal, so the digits are the ones toString picks rather than the full binary
            // expansion.
            val decimal = BigDecimal(
                d.absoluteValue.toString()
            )
            val stripped =
                if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros()
            // After stripping, unscaledValue holds the significant digits and scale tells how far
            // the point sits from their right end. Example: 1.5e-7 prints as 1.5E-7, giving digits
            // 15 and scale 8, so pointPosition is 2 - 8 = -6.
            var unscaledValue = stripped.unscaledValue().toString()
            val pointPosition = unscaledValue.length - stripped.scale()
            // pointPosition here is the count of digits before the decimal point. Plain notation is used
            // when it lies in (-6, 21], exponential otherwise. Examples: 123.0 gives "123", 0.5
            // gives "0.5", 0.000001 gives "0.000001", 1e-7 gives "1e-7", and 1e21 gives "1e+21".
            val str =
                if (unscaledValue.length <= pointPosition && pointPosition <= 21) unscaledValue + "0".repeat(pointPosition - unscaledValue.length) else if (pointPosition > 0 && pointPosition <= 21) unscaledValue.substring(
                    0,
                    pointPosition
                ) + "." + unscaledValue.substring(pointPosition) else if (-6 < pointPosition && pointPosition <= 0) "0." + "0".repeat(
                    -pointPosition
                ) + unscaledValue else {
                    // Continuing the example, -6 is outside the plain range, so exponent is -7 and
                    // the digits become 1.5, giving 1.5e-7. A single digit gets no point, as in
                    // 1e+21.
                    val exponent = pointPosition - 1
                    if (unscaledValue.length != 1) {
                        unscaledValue = unscaledValue.get(
                            0
                        ).toString() + "." + unscaledValue.substring(1)
                    }
                    unscaledValue + "e" + (if (exponent >= 0) "+" else "-") + Math.abs(exponent)
                }
            if (negative) {
                return "-$str"
            }
            return str
        }

        @JvmStatic
        fun parseJsNumber(s: String): Double {
            val trimmed: String = trimJs(s)
            if (trimmed.isEmpty()) {
                return 0.0
            }
            if (TextPatterns.HEX_NUMBER.matches(trimmed)) {
                return java.lang.Long.parseLong(trimmed.substring(2), 16).toDouble()
            }
            if (!TextPatterns.JS_NUMBER.matches(trimmed)) {
                return Double.NaN
            }
            when (trimmed) {
                "+Infinity", "Infinity" -> return Double.POSITIVE_INFINITY
                "-Infinity" -> return Double.NEGATIVE_INFINITY
                else -> return trimmed.toDouble()
            }
        }

        @JvmStatic
        fun round4(d: Double): Double {
            return Math.round(d * 10000.0) / 10000.0
        }

        @JvmStatic
        fun unsupportedFeature(str: String): IllegalArgumentException {
            return IllegalArgumentException("kiwi-tokenizer: unsupported tokenizer feature: $str")
        }

        @JvmStatic
        fun isStringPrimitive(
            str: String,
            jsonElement: JsonElement?
        ): Boolean {
            if (jsonElement is JsonPrimitive) {
                val jsonPrimitive: JsonPrimitive = jsonElement
                return jsonPrimitive.isString && jsonPrimitive.asString == str
            }
            return false
        }

        @JvmStatic
        fun isTruePrimitive(jsonElement: JsonElement?): Boolean {
            if (jsonElement is JsonPrimitive) {
                val jsonPrimitive: JsonPrimitive = jsonElement
                if (jsonPrimitive.isBoolean && jsonPrimitive.asBoolean) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun hasType(
            str: String,
            jsonElement: JsonElement?
        ): Boolean {
            return jsonElement is JsonObject && isStringPrimitive(
                str,
                getNonNullMember(
                    jsonElement,
                    "type"
                )
            )
        }

        // Serializes a value the way JavaScript's JSON.stringify does.
        @JvmStatic
        fun jsStringify(jsonElement: JsonElement?): String {
            if (jsonElement == null || jsonElement is JsonNull) {
                return "null"
            }
            if (jsonElement is JsonPrimitive) {
                val jsonPrimitive: JsonPrimitive = jsonElement
                if (jsonPrimitive.isString) return quoteJsonString(jsonPrimitive.asString)
                if (jsonPrimitive.isBoolean) return java.lang.String.valueOf(jsonPrimitive.asBoolean)
                // Strings are escaped by quoteJsonString. NaN and the infinities become null
                // because JSON has no literal for them.
                val asDouble: Double = jsonPrimitive.asDouble
                return if (asDouble.isNaN() || asDouble.isInfinite()) "null" else formatJsNumber(
                    asDouble
                )
            }
            if (jsonElement is JsonArray) {
                return jsonElement.joinToString(
                    ",",
                    "[",
                    "]"
                ) { element -> jsStringify(element) }
            }
            // Objects are written with keys in entrySet order and no spaces, so {"a":1,"b":[true]}
            // comes back unchanged.
            return jsonElement.asJsonObject.entrySet()
                .joinToString(",", "{", "}") { (key, value) ->
                    quoteJsonString(
                        key
                    ) + ":" + jsStringify(value)
                }
        }

        @JvmStatic
        fun quoteJsonString(str: String): String {
            val sb = java.lang.StringBuilder(str.length + 2)
            sb.append('\"')
            var i = 0
            while (i < str.length) {
                val c = str[i]
                if (c == '\"') {
                    sb.append("\\\"")
                } else if (c == '\\') {
                    sb.append("\\\\")
                } else if (c == '\b') {
                    sb.append("\\b")
                } else if (c == '\u000c') {
                    sb.append("\\f")
                } else if (c == '\n') {
                    sb.append("\\n")
                } else if (c == '\r') {
                    sb.append("\\r")
                } else if (c == '\t') {
                    sb.append("\\t")
                } else if (c < ' ') {
                    sb.append(java.lang.String.format("\\u%04x", *arrayOf<Any?>(java.lang.Integer.valueOf(c.code))))
                } else if (Character.isHighSurrogate(c) && i + 1 < str.length && Character.isLowSurrogate(
                        str[i + 1]
                    )
                ) {
                    sb.append(c).append(str[i + 1])
                    i++
                } else if (Character.isSurrogate(c)) {
                    sb.append(
                        java.lang.String.format(
                            "\\u%04x",
                            *arrayOf<Any?>(java.lang.Integer.valueOf(c.code))
                        )
                    )
                } else {
                    sb.append(c)
                }
                i++
            }
            sb.append('\"')
            return sb.toString()
        }

        // Binary search over newline-separated sorted entries for the dotted labels starting at labelIndex.
        @JvmStatic
        fun searchTrie(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // low and high are byte offsets. Each round finds the line that contains mid and
            // narrows the range to the bytes before or after that line. Lines must be sorted by
            // unsigned byte order, each at least one byte long and ending in a newline, because
            // the forward scan stops only at a newline.
            var low = 0
            var high = bytes.size
            while (low < high) {
                var mid = (low + high) / 2
                // Walks back to the newline before mid, or to -1 at the start of the buffer, so
                // lineStart is the first byte of that line.
                while (mid > -1 && bytes[mid] != 10.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                var end = 1
                while (bytes[lineStart + end] != 10.toByte()) {
                    end++
                }
                val lineEnd = lineStart + end
                val lineLength = lineEnd - lineStart
                var currentLabel = labelIndex
                var expectDot = false
                var labelByteIndex = 0
                var lineByteIndex = 0
                var compareResult: Int
                // The key is labels[labelIndex], labels[labelIndex + 1], and so on, joined by dots
                // and produced one byte at a time. After a label's last byte, expectDot emits '.'
                // and labelByteIndex is set to -1, so the increment after the dot brings it to 0.
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = 46
                        expectDot = false
                    } else {
                        labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
                    }
                    val lineByte = bytes[lineStart + lineByteIndex].toInt() and 0xff
                    // Bytes are compared as unsigned values to match the line order, and the first
                    // difference decides which half to keep.
                    compareResult = labelByte - lineByte
                    if (compareResult != 0) {
                        break
                    }
                    lineByteIndex++
                    labelByteIndex++
                    if (lineByteIndex == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByteIndex) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    currentLabel++
                    labelByteIndex = -1
                    expectDot = true
                }
                if (compareResult < 0) {
                    // high = mid keeps only the bytes before this line, and low = lineEnd + 1
                    // starts after its newline, so each round removes at least the line just
                    // compared.
                    high = mid
                } else if (compareResult > 0) {
                    low = lineEnd + 1
                } else {
                    // With a common prefix, the side that still has bytes left is longer and sorts
                    // after the other. labelBytesLeft counts label bytes only, not the dots
                    // between them. Example: key co.uk against line co ends the line first with 2
                    // label bytes left against 0, so the search moves past that line.
                    val lineBytesLeft = lineLength - lineByteIndex
                    var labelBytesLeft = labels[currentLabel].size - labelByteIndex
                    for (index in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[index].size
                    }
                    if (labelBytesLeft < lineBytesLeft) {
                        high = mid
                    } else if (labelBytesLeft > lineBytesLeft) {
                        low = lineEnd + 1
                    } else {
                        // A line is returned only when its bytes equal the whole dotted key; it is
                        // decoded as UTF-8. If no line matches, the result is null.
                        return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun stringList(array: JSONArray?): List<String> {
            if (array != null) {
                val arrayList = ArrayList<String>()
                for (i in 0 until array.length()) {
                    arrayList.add(array.optString(i))
                }
                val arrayList2 = ArrayList<String>()
                val it: Iterator<String> = arrayList.iterator()
                while (it.hasNext()) {
                    val next: String = it.next()
                    if (next.isNotEmpty()) {
                        arrayList2.add(next)
                    }
                }
                return arrayList2
            }
            return emptyList()
        }

        @JvmStatic
        fun parseRecipeFilter(json: JSONObject?): RecipeQuery {
            if (json == null) {
                return RecipeQuery()
            }
            val time: JSONObject? = json.optJSONObject("time")
            val have = parseStems(json.optJSONArray("have"))
            val avoid = parseStems(json.optJSONArray("avoid"))
            val diet = stringList(json.optJSONArray("diet"))
            val macros = stringList(json.optJSONArray("macros"))
            val cuisine = stringList(json.optJSONArray("cuisine"))
            val cuisineLabel = json.optString("cuisineLabel")
            val meals = stringList(json.optJSONArray("meals"))
            var timeFilter: TimeFilter? = null
            if (time != null) {
                // The optional integers are null unless the key exists with a non-null value;
                // optInt then converts it, and a value it cannot read becomes 0.
                val max: Int? =
                    if (!time.isNull("max") && time.has("max")) time.optInt("max") else null
                val min: Int? =
                    if (!time.isNull("min") && time.has("min")) time.optInt("min") else null
                val label = time.optString("label")
                val soft = time.optBoolean("soft")
                // A TimeFilter is built whenever time is an object, even one that has none of
                // these keys; when time is absent or not an object, the filter stays null.
                timeFilter = TimeFilter(
                    max,
                    min,
                    label,
                    soft
                )
            }
            val servings: Int? =
                if (!json.isNull("servings") && json.has("servings")) json.optInt("servings") else null
            val flavor = dimList(json.optJSONArray("flavor"))
            val methods = stringList(json.optJSONArray("methods"))
            val difficulty: Int? =
                if (!json.isNull("difficulty") && json.has("difficulty")) json.optInt("difficulty") else null
            val occasion = stringList(json.optJSONArray("occasion"))
            val deltas = dimList(json.optJSONArray("deltas"))
            val title = json.optString("title")
            return RecipeQuery(
                have,
                avoid,
                diet,
                macros,
                cuisine,
                cuisineLabel,
                meals,
                timeFilter,
                servings,
                flavor,
                methods,
                difficulty,
                occasion,
                deltas,
                title
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun stemsToJson(list: List<StemGroup>): JSONArray {
            val jSONArray = JSONArray()
            for (group: StemGroup in list) {
                jSONArray.put(JSONObject().put("stems", JSONArray(group.stems)).put("name", group.name))
            }
            return jSONArray
        }

        @JvmStatic
        fun parseStems(array: JSONArray?): List<StemGroup> {
            if (array == null) {
                return emptyList()
            }
            val arrayList = ArrayList<StemGroup>()
            for (i in 0 until array.length()) {
                val optJSONObject = array.optJSONObject(i)
                var group: StemGroup? = null
                if (optJSONObject != null) {
                    val optJSONArray = optJSONObject.optJSONArray("stems")
                    if (optJSONArray != null) {
                        val stems = ArrayList<String>()
                        for (i2 in 0 until optJSONArray.length()) {
                            stems.add(optJSONArray.optString(i2))
                        }
                        group = StemGroup(
                            stems,
                            optJSONObject.optString("name")
                        )
                    }
                }
                if (group != null) {
                    arrayList.add(group)
                }
            }
            return arrayList
        }

        @JvmStatic
        fun dimList(array: JSONArray?): List<Dimension> {
            if (array == null) {
                return emptyList()
            }
            val arrayList = ArrayList<Dimension>()
            for (i in 0 until array.length()) {
                val optJSONObject = array.optJSONObject(i)
                var dimension: Dimension? = null
                if (optJSONObject != null) {
                    val optString = optJSONObject.optString("dim")
                    val optInt = optJSONObject.optInt("dir")
                    dimension = Dimension(optString, optInt)
                }
                if (dimension != null) {
                    arrayList.add(dimension)
                }
            }
            return arrayList
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toDimJsonArray(list: List<Dimension>): JSONArray {
            val jSONArray = JSONArray()
            for (dimension: Dimension in list) {
                jSONArray.put(
                    JSONObject().put("dim", dimension.dim).put(
                        "dir",
                        dimension.dir
                    )
                )
            }
            return jSONArray
        }

        @JvmStatic
        fun nativeOrderBuffer(buffer: ByteBuffer?): ByteBuffer {
            if (buffer == null) {
                throw AllocationException("memory")
            }
            return buffer.order(ByteOrder.nativeOrder())
        }

        @JvmStatic
        fun jsonObjectOf(vararg pairs: Pair<String, JsonElement?>): JsonObject {
            val jsonObject = JsonObject()
            for (pair in pairs) {
                jsonObject.add(pair.first, pair.second)
            }
            return jsonObject
        }

        // Maps each code point to its byte-level byte, falling back to the code point's UTF-8 bytes.
        @JvmStatic
        @Throws(IOException::class)
        fun encodeByteLevel(input: String): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream(input.length)
            var i = 0
            while (i < input.length) {
                val codePointAt = input.codePointAt(i)
                val table = CODE_POINT_BYTES
                // Code points beyond the table, or mapped to a negative entry, take the utf8Encode
                // path, which can write up to four bytes for one code point.
                val mappedByte = if (codePointAt < table.size) table[codePointAt] else -1
                if (mappedByte >= 0) {
                    byteArrayOutputStream.write(mappedByte)
                } else {
                    byteArrayOutputStream.write(utf8Encode(String(Character.toChars(codePointAt))))
                }
                // The index advances by one or two units, so a surrogate pair is read once as a
                // single code point.
                i += Character.charCount(codePointAt)
            }
            return byteArrayOutputStream.toByteArray()
        }

        @JvmStatic
        fun normalizeUnit(jsonElement: JsonElement?): String? {
            if (jsonElement == null || jsonElement is JsonNull) {
                return null
            }
            val unit = TextPatterns.UNIT_PUNCTUATION.replace(trimJs(jsToString(jsonElement)), "")
            // Case matters before lowercasing: uppercase T becomes tbsp, and uppercase C and F are
            // read as temperature scales.
            if (unit == "T") {
                return "tbsp"
            }
            if (unit == "C" || unit == "\u00b0C") {
                return "C"
            }
            if (unit == "F" || unit == "\u00b0F") {
                return "F"
            }
            val lower = unit.lowercase(Locale.ROOT)
            // After the uppercase check above, a lowercase c is ambiguous and returns the marker
            // c? instead of a unit.
            if (lower == "c") {
                return "c?"
            }
            when (lower) {
                "degrees c", "\u00b0c", "celsius", "centigrade", "degrees celsius" -> return "C"
                "degrees fahrenheit", "degrees f", "fahrenheit", "f", "\u00b0f" -> return "F"
            }
            // Known canonical or secondary units are returned in lowercase as they are. Anything
            // else is looked up in UNIT_ALIASES, which gives null for unknown text.
            if (TextPatterns.CANONICAL_UNITS.containsKey(lower) || TextPatterns.SECONDARY_UNITS.containsKey(lower)) {
                return lower
            }
            return TextPatterns.UNIT_ALIASES[lower]
        }

        @JvmStatic
        fun alpnProtocolNames(protocols: List<Protocol>): ArrayList<String> {
            val kept = ArrayList<Protocol>()
            for (protocol in protocols) {
                if (protocol != Protocol.HTTP_1_0) {
                    kept.add(protocol)
                }
            }
            val names = ArrayList<String>(kept.size)
            for (protocol in kept) {
                names.add(protocol.toString())
            }
            return names
        }

        @JvmStatic
        @Throws(EOFException::class)
        fun concatLengthPrefixed(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            val names = alpnProtocolNames(protocols)
            for (name in names) {
                buffer.writeByte(name.length)
                buffer.writeUtf8(name)
            }
            return buffer.readByteArray(buffer.size)
        }

        @JvmStatic
        fun decodeHex(s: String): ByteString {
            if (s.length % 2 != 0) {
                throw IllegalArgumentException("Unexpected hex string: $s")
            }
            val size = s.length / 2
            val bytes = ByteArray(size)
            for (index in 0 until size) {
                val offset = index * 2
                val high = Character.digit(s[offset], 16) shl 4
                bytes[index] = (Character.digit(s[offset + 1], 16) + high).toByte()
            }
            return bytes.toByteString()
        }

        @JvmStatic
        fun encodeUtf8(text: String): ByteString {
            val bytes = text.toByteArray(Charsets.UTF_8)
            return bytes.toByteString()
        }

        @JvmStatic
        fun formatQuantity(d: Double): String {
            if (Math.abs(d) >= 100.0) {
                return formatJsNumber(jsRound(d))
            }
            if (Math.abs(d) >= 10.0) {
                return TextPatterns.ONE_DECIMAL_ZERO.replace(formatJsNumber(roundTo(1, d)), "")
            }
            val formatted = formatJsNumber(roundTo(2, d))
            val trimmed = TextPatterns.TRAILING_ZEROS.replace(formatted, "\$1")
            return TextPatterns.TRAILING_POINT.replace(trimmed, "")
        }

        @JvmStatic
        fun isJsTruthy(jsonElement: JsonElement?): Boolean {
            if (jsonElement != null) {
                if (jsonElement is JsonNull) {
                    return false
                }
                if (jsonElement is JsonPrimitive) {
                    val jsonPrimitive: JsonPrimitive = jsonElement
                    if (jsonPrimitive.isString) {
                        if (jsonPrimitive.asString.length <= 0) {
                            return false
                        }
                    } else {
                        if (jsonPrimitive.isBoolean) {
                            return jsonPrimitive.asBoolean
                        }
                        val value = jsonPrimitive.asDouble
                        if (value == 0.0 || value.isNaN()) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun isTruthy(jsonElement: JsonElement?): Boolean {
            if (jsonElement != null) {
                if (jsonElement is JsonNull) {
                    return false
                }
                if (jsonElement is JsonPrimitive) {
                    val jsonPrimitive: JsonPrimitive = jsonElement
                    if (jsonPrimitive.isBoolean) {
                        return jsonPrimitive.asBoolean
                    }
                    if (jsonPrimitive.isString) {
                        if (jsonPrimitive.asString.length <= 0) {
                            return false
                        }
                    } else {
                        if (!jsonPrimitive.isNumber) {
                            return false
                        }
                        if (java.lang.Double.parseDouble(jsonPrimitive.asString) == 0.0) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun asCharSequence(o: Any): CharSequence {
            if (o is CharSequence) {
                return o
            }
            return o.toString()
        }

        @JvmStatic
        fun getNonNullMember(jsonObject: JsonObject, str: String): JsonElement? {
            val jsonElement = jsonObject.get(str)
            if (jsonElement != null && jsonElement !is JsonNull) {
                return jsonElement
            }
            return null
        }

        @JvmStatic
        fun checkInstantiable(c: Class<*>): String? {
            val modifiers = c.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " +
                    c.name
            }
            if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " +
                    c.name + "\nSee " +
                    "https://github.com/google/gson/blob/main/Troubleshooting.md#" + "r8-abstract-class"
            }
            return null
        }

        @JvmStatic
        fun fromTokenizerJson(str: String): BpeTokenizer {
            val jsonElement = JsonParser.parseReader(StringReader(str))
            // Input that parses to anything but an object, such as an array, throws here; text
            // that is not JSON at all makes JsonParser throw first.
            if (jsonElement !is JsonObject) {
                throw IllegalArgumentException("kiwi-tokenizer: fromJSON expects a parsed tokenizer.json object")
            }
            val root: JsonObject = jsonElement
            val modelElement: JsonElement? = getNonNullMember(root, "model")
            val model: JsonObject? = modelElement as? JsonObject
            // The model must be an object whose type is exactly the string BPE. The message shows
            // the actual type, quoted, or undefined when it is absent.
            if (model == null || !isStringPrimitive(
                    "BPE",
                    getNonNullMember(model, "type")
                )
            ) {
                throw unsupportedFeature(
                    "model.type " + jsonToDisplay(
                        if (modelElement is JsonObject) getNonNullMember(
                            modelElement,
                            "type"
                        ) else null
                    ) + " (only BPE)"
                )
            }
            // Each of these settings is rejected when truthy, so false, 0, empty text, null and
            // absence are all accepted.
            if (isTruthy(getNonNullMember(model, "dropout"))) {
                throw unsupportedFeature("model.dropout")
            }
            if (isTruthy(getNonNullMember(model, "byte_fallback"))) {
                throw unsupportedFeature("model.byte_fallback")
            }
            if (isTruthy(getNonNullMember(model, "fuse_unk"))) {
                throw unsupportedFeature("model.fuse_unk")
            }
            if (isTruthy(getNonNullMember(model, "continuing_subword_prefix")) || isTruthy(
                    getNonNullMember(
                        model,
                        "end_of_word_suffix"
                    )
                )
            ) {
                throw unsupportedFeature("subword prefix/suffix")
            }
            if (isTruthy(
                    getNonNullMember(
                        root,
                        "truncation"
                    )
                )
            ) throw unsupportedFeature("truncation")
            // With no normalizer this stays null. Otherwise the normalizer must be an object whose
            // type string appears in NORMALIZATION_FORMS.
            var normalizer: String? = null
            val normalizerElement: JsonElement? = getNonNullMember(root, "normalizer")
            if (normalizerElement != null) {
                val normalizerObject: JsonObject? = normalizerElement as? JsonObject
                val normalizerType: JsonElement? = if (normalizerObject != null) getNonNullMember(
                    normalizerObject,
                    "type"
                ) else null
                // A non-object normalizer, a missing or non-string type, or a type not in
                // NORMALIZATION_FORMS all throw; an accepted type string is passed on unchanged.
                if (normalizerType !is JsonPrimitive || !normalizerType.isString ||
                    !BpeTokenizer.NORMALIZATION_FORMS.contains(normalizerType.asString)
                ) {
                    throw unsupportedFeature("normalizer " + jsonToDisplay(normalizerType))
                }
                normalizer = normalizerType.asString
            }
            val preTokenizer: JsonElement? = getNonNullMember(root, "pre_tokenizer")
            val pieces: List<JsonElement?>
            // A Sequence contributes its pretokenizers array in order. Any other single
            // pre-tokenizer becomes a one-item list, and a missing one gives an empty list, which
            // throws below.
            if (preTokenizer != null && hasType(
                    "Sequence",
                    preTokenizer
                )
            ) {
                val preTokenizers: JsonElement? =
                    getNonNullMember(preTokenizer as JsonObject, "pretokenizers")
                if (preTokenizers !is JsonArray) {
                    throw unsupportedFeature("pre_tokenizer")
                }
                pieces = preTokenizers.toList()
            } else {
                pieces = listOfNotNull(preTokenizer)
            }
            if (pieces.isEmpty()) {
                throw unsupportedFeature("pre_tokenizer")
            }
            // The last piece must be a ByteLevel object with use_regex and add_prefix_space off;
            // it does not become a pattern.
            val last = pieces.last()
            if (!hasType(
                    "ByteLevel",
                    last
                )
            ) {
                throw unsupportedFeature("pre_tokenizer must end with ByteLevel")
            }
            val byteLevel = last as JsonObject
            if (isTruthy(getNonNullMember(byteLevel, "use_regex")) || isTruthy(
                    getNonNullMember(
                        byteLevel,
                        "add_prefix_space"
                    )
                )
            ) {
                throw unsupportedFeature("ByteLevel use_regex / add_prefix_space")
            }
            val patterns = ArrayList<Pattern>()

            // Every piece before the final ByteLevel must be an isolated regex Split.
            for (splitElement in pieces.dropLast(1)) {
                if (!hasType("Split", splitElement)) {
                    throw unsupportedFeature(
                        "pre_tokenizer " + jsonToDisplay(
                            if (splitElement is JsonObject) getNonNullMember(
                                splitElement,
                                "type"
                            ) else null
                        )
                    )
                }
                val split: JsonObject = splitElement as JsonObject
                // behavior must be the string Isolated and invert must be falsy; the regex source
                // is the string under pattern.Regex.
                if (!isStringPrimitive(
                        "Isolated",
                        getNonNullMember(split, "behavior")
                    )
                ) {
                    throw unsupportedFeature("Split behavior " + jsonToDisplay(getNonNullMember(split, "behavior")))
                }
                if (isTruthy(getNonNullMember(split, "invert"))) {
                    throw unsupportedFeature("Split.invert")
                }
                val patternElement: JsonElement? = getNonNullMember(split, "pattern")
                val regexElement: JsonElement? = if (patternElement is JsonObject) getNonNullMember(
                    patternElement,
                    "Regex"
                ) else null
                if (!(regexElement is JsonPrimitive)) {
                    throw unsupportedFeature("Split pattern other than Regex")
                }
                val regexPrimitive: JsonPrimitive = regexElement
                if (!regexPrimitive.isString) {
                    throw unsupportedFeature("Split pattern other than Regex")
                }
                val source = regexPrimitive.asString
                // The source is rewritten into Java regex syntax one character at a time. inClass
                // marks an open [ ... ] class, groupStack holds one flag per open group telling
                // whether it was opened with (?i:, and caseInsensitiveDepth counts how many such
                // groups are open.
                val sb = java.lang.StringBuilder()
                val groupStack = ArrayList<Boolean>()
                var inClass = false
                var caseInsensitiveDepth = 0
                var i = 0
                while (i < source.length) {
                    val c = source.get(i)
                    if (c == '\\') {
                        if (i + 1 >= source.length) {
                            throw IllegalArgumentException("kiwi-tokenizer: dangling backslash in Split pattern")
                        }
                        val escaped = source.get(i + 1)
                        val piece: String
                        // \- is kept only inside a class, where it stays a literal hyphen.
                        if (escaped == '-') {
                            if (!inClass) {
                                throw unsupportedFeature("escape \\- outside a character class")
                            }
                            piece = "\\-"
                            i += 2
                        } else if (escaped == 'P' || escaped == 'p') {
                            if (i + 2 >= source.length || source.get(i + 2) != '{') {
                                throw unsupportedFeature("\\" + escaped + " without {name}")
                            }
                            val close = source.indexOf('}', i + 3)
                            if (close < 0) {
                                throw unsupportedFeature("unterminated \\" + escaped + "{")
                            }
                            val full = source.substring(i + 3, close)
                            val equal = full.indexOf('=')
                            val key = if (equal < 0) null else full.substring(0, equal)
                            var name = if (equal < 0) full else full.substring(equal + 1)
                            when (key) {
                                null, "gc", "General_Category" -> {
                                    if (!BpeTokenizer.UNICODE_CATEGORIES.contains(name)) {
                                        name = "Is$name"
                                    }
                                }
                                "Script", "sc", "scx", "Script_Extensions" -> name = "Is$name"
                                else -> throw unsupportedFeature("\\" + escaped + "{" + full + "}")
                            }
                            piece = "\\" + escaped + "{" + name + "}"
                            i = close + 1
                        } else if (escaped == 'S') {
                            if (inClass) {
                                throw unsupportedFeature("\\S inside a character class")
                            }
                            piece =
                                "[^\\t\\n\\x0B\\f\\r \\x85\\xA0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]"
                            i += 2
                        } else if (escaped == 'v') {
                            // \v becomes the single vertical tab \x0B.
                            piece = "\\x0B"
                            i += 2
                        } else if (escaped == 's') {
                            piece =
                                if (inClass) "\\t\\n\\x0B\\f\\r \\x85\\xA0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000" else "[\\t\\n\\x0B\\f\\r \\x85\\xA0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]"
                            i += 2
                        } else if (escaped == 'f' || escaped == 'n' || escaped == 'r' || escaped == 't') {
                            piece = "\\$escaped"
                            i += 2
                        } else if ("\\.^$*+?()[]{}|/".contains(escaped)) {
                            piece = "\\$escaped"
                            i += 2
                        } else {
                            throw unsupportedFeature("escape \\" + escaped + " in Split pattern")
                        }
                        sb.append(piece)
                    } else if (inClass) {
                        if (c == ']') {
                            inClass = false
                        } else {
                            // A nested [ and the && sequence throw, since Java reads both as set
                            // syntax inside a class. Letters inside a class are refused while a
                            // (?i: group is open, because letters there are not expanded into case
                            // pairs.
                            if (c == '[' || source.startsWith("&&", i)) {
                                throw unsupportedFeature("nested character class or set operation in Split pattern")
                            }

                            if (caseInsensitiveDepth > 0 && (c in 'a'..'z' || c in 'A'..'Z')) {
                                throw unsupportedFeature("letters inside a case-insensitive character class")
                            }
                        }
                        sb.append(c)
                        i++
                    } else if (c == '[') {
                        sb.append('[')
                        i++
                        if (i < source.length && source.get(i) == '^') {
                            sb.append('^')
                            i++
                        }
                        inClass = true
                    } else if (c == '(') {
                        if (source.startsWith("(?i:", i)) {
                            // Case-insensitive groups become plain groups; letters inside are expanded to [xX].
                            groupStack.add(true)
                            caseInsensitiveDepth++
                            sb.append("(?:")
                            i += 4
                        } else {
                            // Non-capturing groups and lookarounds are copied as they are, and a
                            // plain ( stays a capturing group. Any other (? form, such as
                            // (?P<name>, throws with up to four characters of it in the message.
                            val rawPrefix = java.util.Arrays.asList(
                                "(?:",
                                "(?=",
                                "(?!",
                                "(?<=",
                                "(?<!"
                            ).firstOrNull { prefix: String ->
                                source.startsWith(prefix, i)
                            }
                            if (rawPrefix != null) {
                                groupStack.add(false)
                                sb.append(rawPrefix)
                                i += rawPrefix.length
                            } else {
                                if (i + 1 < source.length && source.get(i + 1) == '?') {
                                    val snippet = source.substring(
                                        i,
                                        Math.min(i + 4, source.length)
                                    )
                                    throw unsupportedFeature("group syntax $snippet in Split pattern")
                                }
                                groupStack.add(false)
                                sb.append('(')
                                i++
                            }
                        }
                    } else if (c == ')') {
                        if (groupStack.isEmpty()) {
                            throw IllegalArgumentException("kiwi-tokenizer: unbalanced ) in Split pattern")
                        }
                        // Closing a group pops its flag, and only a flag pushed by (?i: lowers the
                        // depth.
                        if (groupStack.removeAt(groupStack.size - 1)) caseInsensitiveDepth--
                        sb.append(')')
                        i++
                    } else if (c == '.') {
                        // A bare dot throws instead of being translated.
                        throw unsupportedFeature("'.' (line terminators differ between Oniguruma and JavaScript)")
                    } else if (c == '$') {
                        // $ becomes \z, so it matches only at the very end of the input and not
                        // before a final line break.
                        sb.append("\\z")
                        i++
                    } else {
                        // Inside (?i: groups each ASCII letter becomes a two-letter class, so
                        // (?i:ab) turns into (?:[aA][bB]) and the compiled pattern needs no
                        // case-insensitive flag. A non-ASCII character there throws because its
                        // case pair is not expanded.
                        if (caseInsensitiveDepth > 0 && (c in 'a'..'z' || c in 'A'..'Z')) {
                            sb.append('[').append(c.lowercaseChar())
                                .append(c.uppercaseChar())
                                .append(']')
                        } else {
                            if (caseInsensitiveDepth > 0 && c.code > 127) {
                                throw unsupportedFeature("non-ASCII literal inside a case-insensitive group")
                            }
                            sb.append(c)
                        }
                        i++
                    }
                }
                // A class or group still open at the end throws. Otherwise the translated text is
                // compiled, and the patterns keep the order of their Split pieces.
                if (inClass || !groupStack.isEmpty()) {
                    throw IllegalArgumentException("kiwi-tokenizer: unbalanced Split pattern")
                }
                patterns.add(
                    Pattern.compile(sb.toString())
                )
            }
            val postProcessor: JsonElement? = getNonNullMember(root, "post_processor")
            // A post_processor may be absent, or a ByteLevel object with add_prefix_space off;
            // anything else throws.
            if (postProcessor != null && !(hasType(
                    "ByteLevel",
                    postProcessor
                ) && !isTruthy(getNonNullMember(postProcessor as JsonObject, "add_prefix_space")))
            ) {
                throw unsupportedFeature("post_processor " + jsonToDisplay(if (postProcessor is JsonObject) getNonNullMember(
                    postProcessor,
                    "type"
                ) else null))
            }
            val decoder: JsonElement? = getNonNullMember(root, "decoder")
            // The decoder is required: a missing one fails hasType and throws, showing undefined
            // as its type.
            if (!hasType(
                    "ByteLevel",
                    decoder
                )
            ) {
                throw unsupportedFeature("decoder " + jsonToDisplay(if (decoder is JsonObject) getNonNullMember(
                    decoder,
                    "type"
                ) else null))
            }

            val vocabEntries = ArrayList<Pair<String, JsonElement>>()
            val vocab: JsonElement? = getNonNullMember(model, "vocab")
            // An object vocab maps token text to ids and is read in entry order; a vocab that is
            // neither an object nor an array throws.
            if (vocab is JsonObject) {
                for ((key2, value) in vocab.entrySet()) {
                    vocabEntries.add(Pair(key2, value))
                }
            } else {
                if (vocab !is JsonArray) {
                    throw IllegalArgumentException("kiwi-tokenizer: model.vocab missing")
                }
                var i = 0
                for (value2 in vocab) {
                    vocabEntries.add(Pair(i.toString(), value2))
                    i++
                }
            }

            val strToId = HashMap<String, Int>()
            val idToStr = HashMap<Int, String>()
            var maxId = -1L
            // Every id must be an integer from 0 to 2^31 - 1 and appear once; parseLong rejects
            // fractions and strings. A token text seen twice keeps the later id in strToId, while
            // idToStr keeps both ids.
            for (pair in vocabEntries) {
                val token = pair.first
                val parsedId = parseLong(pair.second)
                if (parsedId == null || parsedId < 0L) {
                    throw IllegalArgumentException("kiwi-tokenizer: vocab id of " + quote(token) + " is invalid")
                }
                if (parsedId > 2147483647L) {
                    throw unsupportedFeature("vocab id above 2^31-1")
                }
                val id = parsedId.toInt()
                if (idToStr.containsKey(id)) {
                    throw IllegalArgumentException("kiwi-tokenizer: duplicate vocab id $id")
                }
                strToId.put(token, id)
                idToStr.put(id, token)
                if (parsedId > maxId) {
                    maxId = parsedId
                }
            }
            // Every id is below base, so left * base + right is unique per pair. Example: with ids
            // up to 49999, base is 50000 and the pair (12, 345) gets key 12 * 50000 + 345 =
            // 600345. The check below caps base at 94906265, whose square is the largest one below
            // 2^53.
            val base = 1L + maxId
            // Merge keys are left * base + right and must stay exact as doubles.
            if (base.toDouble() * base.toDouble() > 9.007199254740991E15) {
                throw IllegalArgumentException("kiwi-tokenizer: vocab ids too large")
            }
            val mergesElement = getNonNullMember(model, "merges")
            val merges: JsonArray
            // Missing merges mean no merges; a value that is not an array throws.
            if (mergesElement == null) {
                merges = JsonArray()
            } else {
                if (mergesElement !is JsonArray) {
                    throw IllegalArgumentException("kiwi-tokenizer: model.merges is not an array")
                }
                merges = mergesElement
            }
            val mergeRank = HashMap<Long, Int>()
            val mergedIds = IntArray(merges.size())
            var mergeIndex = 0
            // A merge's rank is its position in the list, so earlier merges get lower ranks.
            // mergedIds[rank] holds the id of the merged token.
            for (merge in merges) {
                val rank = mergeIndex
                mergeIndex++
                var mergePair: Pair<String, String>? = null
                // A string merge must split on single spaces into exactly two parts, so "a b"
                // works while "a  b" or "a b c" throw. An array merge must hold exactly two
                // strings.
                if (merge is JsonPrimitive && merge.isString) {
                    val fields: List<String> = merge.asString.split(
                        " "
                    )
                    if (fields.size == 2) {
                        mergePair = Pair(
                            fields.get(0),
                            fields.get(1)
                        )
                    }
                } else if (merge is JsonArray) {
                    if (merge.size() == 2) {
                        val leftElement: JsonElement? = merge.get(0)
                        if (leftElement is JsonPrimitive && leftElement.isString) {
                            val rightElement: JsonElement? = merge.get(1)
                            if (rightElement is JsonPrimitive && rightElement.isString) {
                                mergePair = Pair(
                                    merge.get(0).asString,
                                    merge.get(1).asString
                                )
                            }
                        }
                    }
                }
                if (mergePair == null) {
                    throw IllegalArgumentException(
                        "kiwi-tokenizer: merge " + rank + " is neither \"left right\" nor [left, right]"
                    )
                }
                // Both parts and their concatenation must be vocab tokens. Example: merge "a b"
                // needs ids for a, b and ab, and stores the id of ab at mergedIds[rank]. If the
                // same pair appears twice, the later, higher rank overwrites the earlier one in
                // mergeRank.
                val leftId = strToId[mergePair.first]
                val rightId = strToId[mergePair.second]
                val merged = strToId[mergePair.first + mergePair.second]
                if (leftId == null || rightId == null || merged == null) {
                    throw IllegalArgumentException("kiwi-tokenizer: merge " + rank + " references a token missing from the vocabulary")
                }
                mergeRank[leftId * base + rightId] = rank
                mergedIds[rank] = merged
            }
            var unkId: Int? = null
            // unk_token is optional, but when present it must be a string naming a vocab token; a
            // non-string value gets the same not-in-vocabulary message.
            val unkElement: JsonElement? = getNonNullMember(model, "unk_token")
            if (unkElement != null) {
                val unkPrimitive: JsonPrimitive? = if (unkElement is JsonPrimitive) unkElement else null
                val unkToken: String? =
                    if (unkPrimitive != null && unkPrimitive.isString) unkPrimitive.asString else null
                if (unkToken == null) {
                    throw IllegalArgumentException("kiwi-tokenizer: unk_token is not in the vocabulary")
                }
                unkId = strToId[unkToken]
                    ?: throw IllegalArgumentException("kiwi-tokenizer: unk_token is not in the vocabulary")
            }
            val byteEncoder =
                IntArray(256)
            // byteEncoder[b] is the vocab id of BYTE_STRINGS[b] for each byte value 0 to 255, or
            // -1 when the vocab has no token for that byte.
            for (i3 in 0..255) {
                val num = strToId[BYTE_STRINGS[i3]]
                byteEncoder[i3] = num ?: -1
            }
            val addedTokens = ArrayList<AddedToken>()
            val mapById = HashMap<Int, AddedToken>()
            val mapByContent = HashMap<String, AddedToken>()
            val addedTokensElement: JsonElement? = getNonNullMember(root, "added_tokens")
            var addedTokenElements: List<JsonElement?> = emptyList()
            // added_tokens may be missing, null, an array or the empty string, and the empty
            // string counts as none; any other value throws.
            if (addedTokensElement != null) {
                if (addedTokensElement is JsonArray) {
                    addedTokenElements = addedTokensElement.toList()
                } else {
                    if (!(addedTokensElement is JsonPrimitive)) throw IllegalArgumentException("kiwi-tokenizer: added_tokens is not iterable")
                    if (!addedTokensElement.isString || !addedTokensElement.asString.isEmpty()) throw IllegalArgumentException("kiwi-tokenizer: added_tokens is not iterable")
                }
            }
            for (addedTokenElement in addedTokenElements) {
                if (addedTokenElement !is JsonObject) {
                    throw IllegalArgumentException("kiwi-tokenizer: added token needs a non-empty content string")
                }
                val addedToken: JsonObject = addedTokenElement
                val contentElement: JsonElement? = getNonNullMember(addedToken, "content")
                val contentPrimitive: JsonPrimitive? = if (contentElement is JsonPrimitive) contentElement else null
                // Each added token must be an object with non-empty string content and a valid id.
                // Flags other than normalized count only when they are the boolean true.
                if (contentPrimitive == null || !contentPrimitive.isString || contentPrimitive.asString.isEmpty()) {
                    throw IllegalArgumentException("kiwi-tokenizer: added token needs a non-empty content string")
                }
                val parsedId: Long? = parseLong(getNonNullMember(addedToken, "id"))
                if (parsedId == null || parsedId < 0L) {
                    throw IllegalArgumentException("kiwi-tokenizer: added token " + quote(contentPrimitive.asString) + " has no valid id")
                }
                if (parsedId > 2147483647L) throw unsupportedFeature("added token id above 2^31-1")
                val isSpecial = isTruePrimitive(
                    getNonNullMember(addedToken, "special")
                )
                val normalizedElement: JsonElement? = getNonNullMember(addedToken, "normalized")
                val normalizedPrimitive: JsonPrimitive? =
                    if (normalizedElement is JsonPrimitive) normalizedElement else null
                // When normalized is not a boolean it defaults to the opposite of special, so
                // special tokens are unnormalized and plain ones normalized unless the JSON says
                // otherwise.
                val isNormalized =
                    if (normalizedPrimitive == null || !normalizedPrimitive.isBoolean) !isSpecial else normalizedPrimitive.asBoolean
                val id = parsedId.toInt()
                val content = contentPrimitive.asString
                val lstrip = isTruePrimitive(
                    getNonNullMember(addedToken, "lstrip")
                )
                val rstrip = isTruePrimitive(
                    getNonNullMember(addedToken, "rstrip")
                )
                val singleWord = isTruePrimitive(
                    getNonNullMember(addedToken, "single_word")
                )
                val token = AddedToken(
                    id,
                    content,
                    isSpecial,
                    lstrip,
                    rstrip,
                    singleWord,
                    isNormalized
                )
                // A repeated id throws, but repeated content is allowed, and mapByContent keeps
                // the first token with that content. Added ids also raise maxId; base is already
                // fixed above, so merge keys do not change.
                if (mapById.containsKey(id)) {
                    throw IllegalArgumentException("kiwi-tokenizer: duplicate added token id $id")
                }
                mapById.put(id, token)
                if (!mapByContent.containsKey(content)) mapByContent.put(content, token)
                addedTokens.add(token)
                if (id.toLong() > maxId) maxId = id.toLong()
            }
            // The highest id overall, from the vocab or the added tokens, must stay below 2^31 -
            // 1.
            if (maxId >= 2147483647L) throw unsupportedFeature("token id above 2^31-2")
            val plainTokens = ArrayList<AddedToken>()
            // Plain and special tokens get separate matchers, each null when its group is empty.
            for (token in addedTokens) {
                if (!token.special) {
                    plainTokens.add(token)
                }
            }
            val plainMatcher = buildRegexMatcher(plainTokens)
            val specialTokens = ArrayList<AddedToken>()
            for (token in addedTokens) {
                if (token.special) {
                    specialTokens.add(token)
                }
            }
            val specialMatcher = buildRegexMatcher(specialTokens)
            // ignore_merges is on only for the boolean true.
            val ignoreMerges =
                isTruePrimitive(
                    getNonNullMember(model, "ignore_merges")
                )
            val mergeTable = MergeTable(
                mergeRank,
                mergedIds,
                base
            )
            return BpeTokenizer(
                strToId,
                idToStr,
                mapById,
                mapByContent,
                normalizer,
                patterns,
                plainMatcher,
                specialMatcher,
                byteEncoder,
                unkId,
                ignoreMerges,
                mergeTable
            )
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun isDalvik(): Boolean {
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        @JvmStatic
        fun jsonToDisplay(jsonElement: JsonElement?): String {
            if (jsonElement != null && jsonElement !is JsonNull) {
                return if (jsonElement is JsonPrimitive && jsonElement.isString) {
                    quote(
                        jsonElement.asString
                    )
                } else jsonElement.toString()
            }
            return "undefined"
        }

        @JvmStatic
        fun buildRegexMatcher(tokens: ArrayList<AddedToken>): TokenizerUtils? {
            if (tokens.isEmpty()) {
                return null
            }
            val linkedHashMap = LinkedHashMap<String, AddedToken>()
            val it: Iterator<AddedToken> = tokens.iterator()
            while (it.hasNext()) {
                val next: AddedToken = it.next()
                if (!linkedHashMap.containsKey(next.content)) {
                    linkedHashMap.put(next.content, next)
                }
            }
            val pattern: String =
                linkedHashMap.values.sortedWith(compareByDescending<AddedToken> { token -> token.content.length })
                    .joinToString("|") { token -> Pattern.quote(token.content) }

            return TokenizerUtils(Pattern.compile(pattern), linkedHashMap)
        }

        @JvmStatic
        fun quote(str: String): String {
            return "\"$str\""
        }
    }
}
