/*
 * Detects the language of cooking-related user text, translates Spanish and French words through
 * dictionaries, and rewrites tool-call arguments into that translated form. loadResources parses a
 * JSON asset once into langData. detectLanguage, stripStopWords, analyzeTokens and isStopWord each
 * read one snapshot of langData, or the empty DEF_DATA while nothing is loaded. buildToolCall
 * copies the arguments and passes each text and list parameter through translateQuery. For a
 * find_recipes call with no filters, it derives a query from the user's text. The private helpers
 * reproduce JavaScript coercion (String(), Number(), truthiness, white-space trimming) so that
 * argument values are read the same way whatever their JSON type.
 */
package app.assistant

import android.content.Context
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.IOException
import java.io.StringReader
import java.text.Normalizer

/**
 * Language detection, query translation and tool-call argument
 * normalization.
 */
object ChefLang {
    // Vocabulary loaded from assets/chef_lang.json; while it is
    // null the empty defaults apply.
    @Volatile
    private var langData: District? = null

    /**
     * Double-checked locking on the volatile field: the unsynchronized check skips the lock once
     * data is present, and the second check inside the lock stops two threads from both parsing.
     * On an IOException only a warning is logged and langData stays null, so a later call tries
     * again.
     */
    fun loadResources(context: Context) {
        if (langData != null) return
        synchronized(this) {
            if (langData != null) return
            try {
                loadData(
                    context.assets.open("chef_lang.json")
                        .bufferedReader().use { it.readText() }
                )
            } catch (e: IOException) {
                Log.w("ChefLang", "chef_lang.json not loaded: " + e.message)
            }
        }
    }

    /**
     * Only these prefixes survive normalizeLanguage; anything else maps to en.
     */
    val coreLanguages: List<String> = listOf("en", "es", "fr")
    /**
     * Every score map key comes from this list, so any language in diacriticHints must also appear
     * here, or score.getValue throws.
     */
    private val supportedLanguages: List<String> =
        listOf("en", "es", "fr", "de", "it", "pt", "tr", "nl")
    /** Languages with translation dictionaries. */
    private val fallbackLanguages: List<String> = listOf("es", "fr")

    /**
     * Builds a complete District locally and assigns it at the end, so readers see either the old
     * value or a finished one. Blank text clears the data, which puts buildToolCall back into
     * pass-through mode.
     */
    private fun loadData(text: String) {
        if (text.isBlank()) {
            langData = null
            return
        }
        // asJsonObject throws when the top-level JSON value is not an object.
        val json = JsonParser.parseReader(StringReader(text)).asJsonObject
        val englishWords = HashSet<String>()
        val dictionaries = HashMap<String, Map<String, String>>()
        var maxPhraseWords = 1
        for (lang in fallbackLanguages) {
            val dict = HashMap<String, String>()
            // A table that is missing or not an object leaves that language with an empty
            // dictionary.
            val table = json.get(lang) as? JsonObject
            if (table != null) {
                for ((key, value) in table.entrySet()) {
                    // Keys are normalized the same way as query words so lookups match. Values are
                    // only trimmed and lowercased, and they are emitted exactly like that.
                    val kNorm = normalizeText(key)
                    val v = trimWhitespace(
                        if (value != null && value !is JsonNull) valueToString(value) else ""
                    ).lowercase()
                    if (kNorm.isNotEmpty() && v.isNotEmpty()) {
                        dict[kNorm] = v
                        // Tracks the longest key in words, which bounds the phrase lookahead; for
                        // example, the key "pomme de terre" sets it to 3.
                        val phraseWords = kNorm.split(" ").size
                        if (phraseWords > maxPhraseWords) maxPhraseWords = phraseWords
                        // Words longer than two letters from each translation become English
                        // vocabulary: a value "sweet potato" adds "sweet" and "potato", while "of"
                        // would be skipped.
                        for (w in normalizeText(v).split(" ")) {
                            if (w.length > 2) englishWords.add(w)
                        }
                    }
                }
            }
            dictionaries[lang] = dict
        }
        val stopWords = HashMap<String, Set<String>>()
        // The stop object maps any language code to an array of words; codes outside
        // supportedLanguages are still stored and still count in isStopWord.
        val stop = json.get("stop") as? JsonObject
        if (stop != null) {
            for ((lang, list) in stop.entrySet()) {
                val words = HashSet<String>()
                val array = list as? JsonArray
                if (array != null) {
                    for (item in array) {
                        // Items are turned into strings JS-style and normalized, and a multi-word
                        // item adds each of its words separately.
                        val itemText = if (item != null && item !is JsonNull) valueToString(item) else ""
                        for (w in normalizeText(itemText).split(" ")) {
                            if (w.isNotEmpty()) words.add(w)
                        }
                    }
                }
                stopWords[lang] = words
            }
        }
        langData = District(dictionaries, stopWords, englishWords, maxPhraseWords)
    }

    /** Script ranges checked in order; a script wins when more than
     *  30% of the letters fall in its range. Ranges are compared
     *  per UTF-16 char. */
    private val scriptRanges: List<Triple<String, Int, Int>> = listOf(
        Triple("ru", 0x0400, 0x04FF),
        Triple("el", 0x0370, 0x03FF),
        Triple("ar", 0x0600, 0x06FF),
        Triple("hi", 0x0900, 0x097F),
        Triple("th", 0x0E00, 0x0E7F),
        Triple("ko", 0xAC00, 0xD7AF),
        Triple("ja", 0x3040, 0x30FF),
        Triple("zh", 0x4E00, 0x9FFF)
    )

    /** Weighted accent and elision hints per language. */
    private val diacriticHints: List<Triple<String, Regex, Double>> = listOf(
        Triple("es", Regex("[\u00f1\u00bf\u00a1]"), 2.0),
        Triple("fr", Regex("[\u00e7\u0153\u00e6]|(?<![A-Za-z0-9_])(?:j|d|l|qu|n|s|c)['\u2019][a-z\u00e0\u00e2\u00e9\u00e8\u00ea\u00eb\u00ee\u00ef\u00f4\u00fb\u00f9\u00fc]"), 1.5),
        Triple("fr", Regex("[\u00e8\u00ea\u00eb\u00e0\u00e2\u00ee\u00ef\u00f4\u00fb\u00f9]"), 0.6),
        Triple("es", Regex("[\u00e1\u00ed\u00f3\u00fa]"), 0.6),
        Triple("pt", Regex("[\u00e3\u00f5]"), 2.0),
        Triple("de", Regex("[\u00df\u00e4\u00f6\u00fc]"), 1.2),
        Triple("tr", Regex("[\u011f\u015f\u0131]"), 2.0)
    )

    /** Detects the language of a text: non-Latin scripts first,
     *  then scores from accent hints, dictionary phrases, English
     *  vocabulary and stop words. The best language must score at
     *  least 1.0 and lead the runner-up by 0.5. */
    fun detectLanguage(text: String?): Detection {
        val raw = text ?: ""
        var letters = 0
        var ci = 0
        while (ci < raw.length) {
            val cp = raw.codePointAt(ci)
            if (Character.isLetter(cp)) letters++
            ci += Character.charCount(cp)
        }
        // Text with no letters (null, digits, punctuation) yields no language.
        if (letters == 0) return Detection(null, false)

        // The first range to pass the threshold wins. Example: "привет ok" has 6 Cyrillic chars
        // out of 8 letters, so 0.75 > 0.30 and the result is ru.
        for ((script, lo, hi) in scriptRanges) {
            var count = 0
            for (ch in raw) {
                if (ch.code in lo..hi) count++
            }
            if (count > 0 && count.toDouble() / letters > 0.30)
                // A non-Latin script is reported as "other" and marked sure, with the script code
                // attached; no scores are computed.
                return Detection("other", true, script = script)
        }

        val dataNow = langData ?: DEF_DATA
        val score = LinkedHashMap<String, Double>()
        for (lang in supportedLanguages) score[lang] = 0.0

        // The hint patterns only contain lowercase letters, so they run against the lowercased
        // text.
        val lower = raw.lowercase()
        for ((lang, pattern, weight) in diacriticHints) {
            val hits = pattern.findAll(lower).count()
            // Each match adds the weight; "¿año?" matches ¿ and ñ, giving es 2 × 2.0 = 4.0.
            if (hits > 0) score[lang] = score.getValue(lang) + hits * weight
        }

        // Normalization strips accents here, so "crème" becomes "creme" and is looked up under
        // that form.
        val words = normalizeText(raw).split(" ").filter { it.isNotEmpty() }

        // Longest dictionary phrase first; each hit scores the
        // languages that translate it and counts as a food term.
        var food = 0
        var i = 0
        while (i < words.size) {
            var consumed = 0
            // Phrase length starts at the longest dictionary key, clipped to the words that
            // remain, and shrinks until a hit or a length of 1.
            var n = minOf(dataNow.maxPhraseWords, words.size - i)
            while (n >= 1 && consumed == 0) {
                val phrase = words.subList(i, i + n).joinToString(" ")
                val langs = ArrayList<String>()
                for (lang in fallbackLanguages) {
                    val v = dataNow.dictionaries[lang]?.get(phrase)
                    // An entry whose translation equals the phrase itself gives no evidence for
                    // the language.
                    if (v != null && v != phrase) langs.add(lang)
                }
                if (langs.isNotEmpty()) {
                    // A phrase found in only one dictionary gives 1.2 to that language; a phrase
                    // in both gives 0.6 to each.
                    val bonus = if (langs.size == 1) 1.2 else 0.6
                    for (lang in langs) score[lang] = score.getValue(lang) + bonus
                    food++
                    consumed = n
                }
                n--
            }
            // English vocabulary is only checked at positions where no phrase matched.
            if (consumed == 0 && words[i] in dataNow.englishWords) score["en"] = score.getValue("en") + 0.8
            i += if (consumed > 0) consumed else 1
        }
        // Each stop word adds to every language whose stop list has it.
        for (w in words) {
            for (lang in supportedLanguages) {
                if (dataNow.stopWords[lang]?.contains(w) == true)
                    score[lang] = score.getValue(lang) + 1.0
            }
        }

        // Ties keep list order, but a tie always fails the 0.5 gap check below.
        val ranked = supportedLanguages.sortedByDescending { score.getValue(it) }
        val best = ranked[0]
        val runner = ranked[1]
        val bestScore = score.getValue(best)
        if (bestScore < 1.0) return Detection(null, false, score = score)
        val gap = bestScore - score.getValue(runner)
        if (gap < 0.5) return Detection(null, false, score = score)
        // Example: es 2.4, fr 0.6 gives a gap of 1.8, so it is sure at any length. With es 1.2, fr
        // 0.6 the gap of 0.6 passes, but the result is not sure.
        val sure = if (words.size >= 3) gap >= 1.0 else gap >= 1.2
        return Detection(best, sure, score = score, food = food)
    }

    /** Lowercase, NFKD-strip combining marks, map ı/ß/œ/æ and
     *  typographic apostrophes, split elisions and hyphenated
     *  words, replace everything but a-z, digits, '.', '%' and
     *  spaces, drop apostrophes, collapse spaces. */
    private fun normalizeText(text: String?): String {
        // Null normalizes to an empty string.
        val lower = (text ?: "").lowercase()
        // NFKD splits letters such as é into e plus a combining mark, and COMBINING_MARKS then
        // removes the mark.
        val decomposed = Normalizer.normalize(lower, Normalizer.Form.NFKD)
            .replace(COMBINING_MARKS, "")
            .replace("\u0131", "i")
            .replace("\u00df", "ss")
            .replace("\u0153", "oe")
            .replace("\u00e6", "ae")
            .replace("\u2019", "'")
            .replace("`", "'")
        // "l'oignon" becomes "l oignon". In "aujourd'hui" the d follows a letter, so it is not
        // split here; the apostrophe is turned into a space further down.
        val splitElision = decomposed.replace(ELISION_PATTERN, "$1 ")
        // Only hyphens between letters split: "pot-au-feu" becomes "pot au feu". NON_WORD_PATTERN
        // allows hyphens, so one in "5-6" survives.
        val splitCompound = splitElision.replace(HYPHEN_PATTERN, "$1 ")
        return splitCompound.replace(NON_WORD_PATTERN, " ")
            .replace("'", " ")
            .replace(MULTI_SPACE, " ")
            .trim()
    }

    /**
     * These arguments may arrive as a JSON array or a comma-separated string; buildToolCall always
     * writes them back as arrays.
     */
    private val ingredientParamNames: List<String> = listOf("ingredients", "diet")

    /** Drops words found in a stop list unless they are English
     *  stop words or English vocabulary; kept words stay as
     *  written. */
    private fun stripStopWords(text: String): String {
        // Tokens are split on JS white space; empty tokens from repeated spaces normalize to
        // nothing and are skipped below.
        val dataNow = langData ?: DEF_DATA
        val tokens = ArrayList<String>()
        val current = StringBuilder()
        for (ch in text) {
            if (isSpaceChar(ch)) {
                tokens.add(current.toString())
                current.setLength(0)
            } else {
                current.append(ch)
            }
        }
        tokens.add(current.toString())
        val out = ArrayList<String>()
        for (raw in tokens) {
            val w = normalizeText(raw)
            if (w.isEmpty()) continue
            // Example: "the" stays when it is in the en stop list; "le", listed only for fr, is
            // dropped unless it also appears as English vocabulary.
            if (isStopWord(w)) {
                val inEn = dataNow.stopWords["en"]?.contains(w) == true
                val inEnglishWords = w in dataNow.englishWords
                if (!inEn && !inEnglishWords) continue
            }
            // The raw token is kept, so the original case, accents and punctuation survive.
            out.add(raw)
        }
        return trimWhitespace(out.joinToString(" "))
    }

    /** Translates a text with the dictionaries, longest phrase
     *  first. Only the dictionary of `language` is used when it is
     *  es or fr, otherwise all of them. */
    private fun analyzeTokens(text: String, language: String?): Gloss {
        val dataNow = langData ?: DEF_DATA
        val words = normalizeText(text).split(" ").filter { it.isNotEmpty() }
        // Any other language, including null or en, searches every dictionary.
        val active = if (language == "es" || language == "fr") language else null
        val langs: List<String> = if (active != null) listOf(active) else fallbackLanguages
        val out = ArrayList<String>()
        val food = ArrayList<String>()
        val terms = ArrayList<String>()
        val unknown = ArrayList<String>()
        var i = 0
        while (i < words.size) {
            var consumed = 0
            var n = minOf(dataNow.maxPhraseWords, words.size - i)
            while (n >= 1 && consumed == 0) {
                val phrase = words.subList(i, i + n).joinToString(" ")
                for (lang in langs) {
                    // The first dictionary with an entry wins; es is searched before fr.
                    val hit = dataNow.dictionaries[lang]?.get(phrase) ?: continue
                    out.add(hit)
                    food.add(hit)
                    terms.add(hit)
                    consumed = n
                    break
                }
                n--
            }
            if (consumed == 0) {
                val w = words[i]
                // prev is the last emitted token, so "200 g" keeps "g" because "200" was emitted
                // just before it.
                val prev = out.lastOrNull() ?: ""
                val unitAfterNumber = w in unitAbbreviations
                    && prev.isNotEmpty() && prev[0] in '0'..'9'
                if (w.matches(QUANTITY_PATTERN) || unitAfterNumber) {
                    // Quantity or unit: kept with a decimal point,
                    // not counted as a term.
                    val cleaned = w.replace(",", ".")
                    out.add(cleaned)
                    food.add(cleaned)
                } else if (w in dataNow.englishWords) {
                    // English vocabulary: kept and counted as a term.
                    out.add(w)
                    food.add(w)
                    terms.add(w)
                } else if (!isStopWord(w)) {
                    // Unknown words stay out of text; in food, only the ones longer than two
                    // letters are kept. Stop words are dropped from both.
                    unknown.add(w)
                    if (w.length > 2) food.add(w)
                }
            }
            i += if (consumed > 0) consumed else 1
        }
        return Gloss(
            text = out.joinToString(" "),
            food = food.joinToString(" "),
            terms = terms.size,
            unknown = unknown,
            englishTerms = terms
        )
    }

    /** True when the word is in any language's stop list.
     *  @param word an already-normalized word. */
    private fun isStopWord(word: String): Boolean {
        val dataNow = langData ?: DEF_DATA
        // All lists are checked, including en, so English stop words count too.
        return dataNow.stopWords.values.any { word in it }
    }

    /**
     * The language detected from the text wins over the language passed in. The passed language is
     * only used when detection does not return es or fr.
     */
    private fun translateQuery(text: String, language: String?): String {
        val detectedLang = detectLanguage(text).lang
        val active = when {
            detectedLang == "es" || detectedLang == "fr" -> detectedLang
            language == "es" || language == "fr" -> language
            else -> null
        }
        // English with no dictionary language: only the stop words
        // are filtered.
        if (active == null && detectedLang == "en") return stripStopWords(text)
        // The food form is returned, so unknown words longer than two letters are kept alongside
        // the translations.
        return analyzeTokens(text, active).food
    }

    /** String arguments translated before the tool call is built. */
    private val textParamNames: List<String> =
        listOf("query", "cuisine", "ingredient", "name", "from", "to", "label")

    /** Unit tokens kept as quantities when they follow a number. */
    private val unitAbbreviations: Set<String> = setOf(
        "g", "kg", "mg", "ml", "cl", "dl", "l", "oz", "lb", "lbs", "c", "f"
    )

    /**
     * The result has the shape {"name": toolName, "arguments": {...}}. Without loaded data, the
     * caller's arguments object itself is attached unchanged.
     */
    fun buildToolCall(toolName: String, arguments: JsonObject, language: String?, userText: String?): JsonObject {
        if (langData == null) {
            return JsonObject().also {
                it.add("name", JsonPrimitive(toolName))
                it.add("arguments", arguments)
            }
        }
        val out = JsonObject()
        // The loop writes into a new object, so the add and remove calls below change the new
        // object's keys and not the caller's.
        for ((k, v) in arguments.entrySet()) out.add(k, v)
        for (param in textParamNames) {
            val value = out.get(param)
            // Only string values are translated; numbers, booleans, arrays and objects under these
            // keys are left as they are.
            if (value is JsonPrimitive && value.isString) {
                val text = value.asString
                // `label` and the name of open_tool are passed
                // through untranslated.
                if (param == "label" || toolName == "open_tool" && param == "name") continue
                val t = translateQuery(text, language)
                // A value that translates to nothing, for example only stop words, is removed
                // rather than left empty.
                if (t.isNotEmpty()) out.add(param, JsonPrimitive(t)) else out.remove(param)
            }
        }
        // List arguments: each item translated; empty results and
        // duplicates are dropped.
        for (param in ingredientParamNames) {
            val value = out.get(param) ?: continue
            if (value is JsonNull) continue
            // A non-array value is stringified and split on commas: "tomate, oignon" gives
            // "tomate" and " oignon", and each item is trimmed before translation.
            val items: List<String> = when (value) {
                is JsonArray -> value.map { valueToString(it) }
                else -> valueToString(value).split(",")
            }
            val translated = ArrayList<String>()
            for (item in items) {
                val t = translateQuery(trimWhitespace(item), language)
                // Two items that translate to the same text are kept once, in first-seen order.
                if (t.isNotEmpty() && t !in translated) translated.add(t)
            }
            if (translated.isNotEmpty()) {
                out.add(param, JsonArray().also { a -> translated.forEach { a.add(it) } })
            } else {
                out.remove(param)
            }
        }
        // A find_recipes call with no query, cuisine, ingredients,
        // diet or positive max_minutes takes its query from the
        // user's text.
        if (toolName == "find_recipes"
            && !hasValue(out.get("query")) && !hasValue(out.get("cuisine"))
            && !out.get("ingredients").let { it is JsonArray && it.size() > 0 }
            && !out.get("diet").let { it is JsonArray && it.size() > 0 }
        ) {
            val minutes = out.get("max_minutes")
            // Reproduces JS Number(): a missing key gives NaN and JSON null gives 0. An array goes
            // through its string form, so [30] gives 30 and [] gives 0. true gives 1, and "45"
            // gives 45.
            val maxMinutes = when (minutes) {
                null -> Double.NaN
                is JsonNull -> 0.0
                is JsonObject -> Double.NaN
                is JsonArray -> parseNumber(valueToString(minutes))
                else -> {
                    val p = minutes.asJsonPrimitive
                    when {
                        p.isBoolean -> if (p.asBoolean) 1.0 else 0.0
                        p.isNumber -> p.asDouble
                        else -> parseNumber(p.asString)
                    }
                }
            }
            // !(maxMinutes > 0) also catches NaN, so a missing or unparsable max_minutes counts as
            // absent.
            if (!(maxMinutes > 0) && !userText.isNullOrEmpty()) {
                val detection = detectLanguage(userText)
                // Unlike translateQuery, the non-English branch uses the text form, which drops
                // unknown words.
                val ingredient = if (detection.lang == "en") {
                    stripStopWords(userText)
                } else {
                    val detected = detection.lang
                    val active = if (detected == "es" || detected == "fr") detected else language
                    analyzeTokens(userText, active).text
                }
                // When the derived query is empty, no query key is added.
                if (ingredient.isNotEmpty()) out.add("query", JsonPrimitive(ingredient))
            }
        }
        return JsonObject().also {
            it.add("name", JsonPrimitive(toolName))
            it.add("arguments", out)
        }
    }

    /** JS-style truthiness of a JSON value. */
    private fun hasValue(value: JsonElement?): Boolean = when (value) {
        // Example: 0, NaN, "", false, null and a missing key are all false. Any array or object,
        // even an empty one, is true; that is why the caller checks list sizes separately.
        null -> false
        is JsonNull -> false
        is JsonArray -> true
        is JsonObject -> true
        else -> {
            val p = value.asJsonPrimitive
            when {
                p.isBoolean -> p.asBoolean
                p.isNumber -> {
                    val k = p.asDouble
                    !(k == 0.0 || k.isNaN())
                }
                else -> p.asString.isNotEmpty()
            }
        }
    }

    fun normalizeLanguage(language: String): String {
        // Example: "fr-CA" or "FR_ca" gives fr, "de" gives en, and "" gives en.
        val prefix = (language.ifEmpty { "en" }).lowercase().split('-', '_')[0]
        return if (prefix in coreLanguages) prefix else "en"
    }

    /** Decimal numeric literal, matched against the whole string. */
    private val numberPattern =
        Regex("[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?")

    // ECMA-262 WhiteSpace + LineTerminator.
    private fun isSpaceChar(c: Char): Boolean {
        // Covers the JS white-space set: the usual ASCII controls, NBSP, the U+2000–U+200A spaces,
        // the line and paragraph separators and the BOM.
        return c == ' ' || c == '\u00a0' || c == '\u1680'
            || c == '\u202f' || c == '\u205f' || c == '\u3000'
            || c == '\ufeff' || c == '\u2028' || c == '\u2029'
            || c == '\t' || c == '\n' || c == '\u000b' || c == '\u000c' || c == '\r'
            || (c in '\u2000'..'\u200a')
    }

    /** JS Number(String): trim white space, accept decimal,
     *  Infinity and 0x/0b/0o integers, empty -> 0, anything else
     *  NaN. */
    private fun parseNumber(raw: String): Double {
        // Example: "  42 " gives 42.0, "0x1F" gives 31.0, "" gives 0.0 and "abc" gives NaN.
        val s = trimWhitespace(raw)
        if (s.isEmpty()) return 0.0
        if (numberPattern.matches(s)) return s.toDouble()
        return when {
            s == "Infinity" || s == "+Infinity" -> Double.POSITIVE_INFINITY
            s == "-Infinity" -> Double.NEGATIVE_INFINITY
            // A prefixed integer with an invalid digit, or one too large for a Long, returns NaN.
            s.length > 2 && s[0] == '0' && (s[1] == 'x' || s[1] == 'X') ->
                (s.substring(2).toLongOrNull(16) ?: return Double.NaN).toDouble()
            s.length > 2 && s[0] == '0' && (s[1] == 'b' || s[1] == 'B') ->
                (s.substring(2).toLongOrNull(2) ?: return Double.NaN).toDouble()
            s.length > 2 && s[0] == '0' && (s[1] == 'o' || s[1] == 'O') ->
                (s.substring(2).toLongOrNull(8) ?: return Double.NaN).toDouble()
            else -> Double.NaN
        }
    }

    /** Trims ECMA-262 white space and line terminators from both
     *  ends. */
    private fun trimWhitespace(raw: String): String =
        raw.trim { isSpaceChar(it) }

    /** JS String(value) for JSON values. */
    fun valueToString(value: JsonElement): String {
        // Example: the number 30.0 gives "30", 2.5 gives "2.5", [1,[2,3]] gives "1,2,3" and {}
        // gives "[object Object]".
        return when (value) {
            is JsonNull -> "null"
            is JsonArray -> value.joinToString(",") { valueToString(it) }
            is JsonObject -> "[object Object]"
            else -> {
                val primitive = value.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean.toString()
                    primitive.isNumber -> {
                        val k = primitive.asDouble
                        when {
                            k.isNaN() -> "NaN"
                            k.isInfinite() ->
                                if (k > 0) "Infinity" else "-Infinity"
                            // Whole numbers below 1e15 print without the ".0" that Double.toString
                            // would add.
                            k == kotlin.math.floor(k) &&
                                kotlin.math.abs(k) < 1e15 ->
                                k.toLong().toString()
                            else -> k.toString()
                        }
                    }
                    else -> primitive.asString
                }
            }
        }
    }

    /**
     * With maxPhraseWords 1, the phrase loops only test single words and find nothing, so
     * detection falls back to accent hints.
     */
    private val DEF_DATA: District = District(
        emptyMap(),
        emptyMap(),
        emptySet(),
        1
    )

    /**
     * This is the combining diacritical marks block left behind by NFKD decomposition.
     */
    private val COMBINING_MARKS = Regex("[\\u0300-\\u036F]")

    /**
     * Matches an elision letter or qu not preceded by a word character, so "qu'il" becomes "qu
     * il".
     */
    private val ELISION_PATTERN = Regex("(?<![A-Za-z0-9_])([dljmnstc]|qu)'")

    private val HYPHEN_PATTERN = Regex("([a-z])-(?=[a-z])")

    /**
     * Hyphens are allowed by this class, so they are never replaced here.
     */
    private val NON_WORD_PATTERN = Regex("[^a-z0-9.%' -]+")

    private val MULTI_SPACE = Regex(" +")

    /**
     * Whole-word match: "250g", "1.5kg", "20%" and "3" count as quantities; "g" alone only counts
     * as one after a number.
     */
    private val QUANTITY_PATTERN = Regex("\\d+(?:[.,]\\d+)?(?:%|g|kg|mg|ml|cl|dl|l|oz|lbs?|c|f)?")
}
