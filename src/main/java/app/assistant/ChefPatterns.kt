/*
 * Holds the shared regex constants and helpers the assistant uses on reply text: meat and
 * temperature patterns feed TemperatureConverter, while stripReadMore, toWikiLink and toSource
 * format citation lines and links. All patterns here are case-sensitive except readMorePattern, so
 * "Chicken" matches no meat category.
 */
package app.assistant

import java.net.URLEncoder

/**
 * List order matters, because meatCategoriesIn sorts spans with a stable sort, so spans that start
 * at the same index stay in poultry, ground, other order.
 */
val meatCategories = listOf(
    "poultry" to Regex("""\b(?:chicken|poultry|turkey|hens?|pollo|pavo|aves|poulet|dinde|volailles?)\b"""),
    "ground" to Regex("""\b(?:ground (?:beef|pork|lamb|meat|veal)|minced? (?:beef|meat|pork|lamb)|mince|burgers?|hamburgers?|hamburguesas?|meatloaf|meatballs?|carne picada|alb[oó]ndigas|viande hach[eé]e|steak hach[eé]|boulettes)\b"""),
    "other" to Regex("""\b(?:pork|beef|steaks?|lamb|veal|fish|salmon|tuna|duck|ham|cerdo|ternera|cordero|pescado|salm[oó]n|pato|porc|b[oœ]e?uf|agneau|veau|poisson|saumon|canard)\b""")
)
/**
 * Group 1 is the first number, group 2 the optional end of a range, group 3 a unit after a degree
 * word or sign, and group 4 a bare F or C. A trailing parenthesised conversion such as "150°F
 * (65°C)" is part of the match, so the whole text is replaced.
 */
val temperaturePattern = Regex("""(\d{2,3}(?:[.,]\d)?)(?:\s*(?:-|–|to|a|à)\s*(\d{2,3}(?:[.,]\d)?))?(?:\s*(?:°|º|degrees?|grados|degr[eé]s)\s*(F|C|Fahrenheit|Celsius)?\b|(F|C)\b)(?:\s*\(\s*(?:about\s+|unos\s+|environ\s+)?\d{2,3}(?:[.,]\d)?(?:\s*(?:-|–)\s*\d{2,3}(?:[.,]\d)?)?\s*(?:°|º|degrees?|grados|degr[eé]s)?\s*[FC]\b\s*\))?""")
/**
 * Each pair is (Fahrenheit, Celsius); "other" has no entry, so those meats are never rewritten.
 */
val temperatureRanges = mapOf("poultry" to (165 to 74), "ground" to (160 to 71))

/**
 * These stems have no word boundaries, so "cooled" and "refrigerated" also match.
 */
val holdPattern = Regex("""(keep|kept|hold|holding|store|fridge|refrigerat|cool|warm|mant[eé]n|conserv|enfr[ií]|garder|maintenir|refroidi)""")
val sousVidePattern = Regex("""sous[- ]?vide""")
val sentenceEndPattern = Regex("[.!?\\n]")
val readMorePattern = Regex("""^\s*\**\s*(read more|más información|mas informacion|en savoir plus)\s*(?::\s*\**|\**\s*:)""", setOf(RegexOption.IGNORE_CASE))
val codeFencePattern = Regex("""^\s*(```|~~~)""")
val citationPattern = Regex("""\s*,?\s*\[(?!\[)[^\]\n]*\](?!\])""")
val trailingWhitespacePattern = Regex("""\s+$""")

// A trailing "read more" line without wiki links is dropped; otherwise its single-bracket citations are removed.
fun stripReadMore(text: String): String {
    // Trailing whitespace is trimmed first, so the last line is the final non-blank line.
    val lines = text.replace(trailingWhitespacePattern, "").split("\n")
    val label = lines.last()
    if (!readMorePattern.containsMatchIn(label)) return text
    val fences = lines.count { codeFencePattern.containsMatchIn(it) }
    // An odd fence count means the label sits inside an unclosed code block, so the text is left
    // unchanged.
    if (fences % 2 == 1) return text
    if ("[[" !in label) return lines.dropLast(1).joinToString("\n").replace(trailingWhitespacePattern, "")
    // For example, "Read more: [[Roast]] [1]" becomes "Read more: [[Roast]]".
    return lines.dropLast(1).plus(citationPattern.replace(label, "")).joinToString("\n")
}

/**
 * An empty label adds no trailing space.
 */
fun toWikiLink(entry: Citation): String { val title = entry.title; val label = entry.label; return "[[" + title + "]]" + if (label.isNotEmpty()) " " + label else "" }

fun toSource(entry: Citation, language: String, used: Boolean): Source {
    val url = entry.url; val title = entry.title; val label = entry.label
    // A url starting with "/" is used as-is and tagged kitchenbase.
    val direct = url != null && url.startsWith("/")
    val resolved = if (direct) url!! else "https://" + language + ".wikipedia.org/wiki/" + URLEncoder.encode(title.replace(' ', '_'), "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~").replace("%2C", ",").replace("%3A", ":")
    return Source(title, label, resolved, if (direct) "kitchenbase" else "wikipedia", used)
}
