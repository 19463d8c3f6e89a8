/*
 * Holds the regexes and lookup tables for parsing recipe replies. It covers title, heading,
 * servings, labelled, bullet and numbered lines, and amounts written as mixed, simple, unicode or
 * decimal fractions. Unit words map through aliases to convertible or counted units, along with
 * the number-text shapes. Everything is an immutable val on one object, so each pattern is
 * compiled once.
 */
package engine

/** Patterns and tables for reading recipe replies, amounts, units and JavaScript-style numbers. */
object TextPatterns {
    /**
     * The fractions are spliced into character classes, so each char is one alternative.
     */
    private const val FRACTIONS = "½⅓⅔¼¾⅕⅖⅗⅘⅙⅚⅛⅜⅝⅞"

    /**
     * The keys match FRACTIONS one for one. '¾' is 0.75, so "1¾" read through UNICODE_FRACTION
     * gives 1 + 0.75 = 1.75.
     */
    val FRACTION_VALUES: Map<Char, Double> = mapOf(
        '½' to 1 / 2.0, '⅓' to 1 / 3.0, '⅔' to 2 / 3.0, '¼' to 1 / 4.0, '¾' to 3 / 4.0, '⅕' to 1 / 5.0,
        '⅖' to 2 / 5.0, '⅗' to 3 / 5.0, '⅘' to 4 / 5.0, '⅙' to 1 / 6.0, '⅚' to 5 / 6.0, '⅛' to 1 / 8.0,
        '⅜' to 3 / 8.0, '⅝' to 5 / 8.0, '⅞' to 7 / 8.0,
    )

    /** "1½" or "1 ½": group 1 the optional whole number, group 2 the fraction character. */
    val UNICODE_FRACTION = Regex("^(\\d+)?\\s*([$FRACTIONS])")
    /**
     * All of these are anchored at the start. "1 1/2" gives groups 1, 1 and 2 here, while
     * DECIMAL_COMMA would match only its leading "1".
     */
    val MIXED_FRACTION = Regex("^(\\d+)\\s+(\\d+)/(\\d+)")
    val SIMPLE_FRACTION = Regex("^(\\d+)/(\\d+)")
    /**
     * Either '.' or ',' is accepted as the decimal separator, so "2,5" matches whole.
     */
    val DECIMAL_COMMA = Regex("^(\\d+(?:[.,]\\d+)?)")

    /**
     * Alternation tries the left side first, so "1 1/2 cups" takes the mixed form whole. If the
     * decimal form came first, the amount would stop at "1".
     */
    private const val AMOUNT = "\\d+\\s+\\d+/\\d+|\\d+/\\d+|\\d*\\s*[$FRACTIONS]|\\d+(?:[.,]\\d+)?"

    val TITLE_LINE = Regex("^#+\\s+(.+)$")
    /**
     * This needs 2 to 6 '#' and drops a trailing colon, so "## Method:" gives "Method". TITLE_LINE
     * matches that line too.
     */
    val HEADING_LINE = Regex("^#{2,6}\\s+(.+?)\\s*:?$")
    /** "**Servings:** 4 · **Time:** 30 min": label, amount, the second label, the time. */
    val SERVINGS_LINE = Regex("^\\*\\*([^*]+)\\*\\*\\s*($AMOUNT)\\s*(·\\s*\\*\\*[^*]+\\*\\*)?\\s*(.*)$")
    /** "**Tip:** text": label and text. */
    val LABELED_LINE = Regex("^\\*\\*([^*]+)\\*\\*\\s*(.+)$")
    /**
     * After the marker, whitespace is required, so "**Tip:**" is not a bullet: its second char is
     * '*'.
     */
    val BULLET_ITEM = Regex("^[-*•]\\s+")
    /**
     * "1. " and "2) " match, but "1.5 cups" does not, because a space must follow the dot.
     */
    val NUMBERED_ITEM = Regex("^\\d+[.)]\\s+")
    /** "2 cups flour": amount and the rest. */
    val QUANTITY_PREFIX = Regex("^($AMOUNT)\\s*(.*)$")

    /**
     * Removing these from decomposed text turns é (e plus a combining acute) into e.
     */
    val COMBINING_MARKS = Regex("\\p{Mn}+")
    /**
     * Only lowercase letters and digits survive, so capitals are replaced unless the text is
     * lowercased first.
     */
    val NON_ALPHANUMERIC = Regex("[^a-z0-9]+")
    val REPEATED_SPACES = Regex("\\s+")

    val LANGUAGES = listOf("en", "es", "fr")
    /**
     * There is one entry for each code in LANGUAGES. The French boldEnd " :" keeps the space
     * French places before a colon.
     */
    val LABELS: Map<String, SectionLabels> = mapOf(
        "en" to SectionLabels("Servings", "Time", "Ingredients", "Method", "Tip", ":"),
        "es" to SectionLabels("Porciones", "Tiempo", "Ingredientes", "Preparación", "Consejo", ":"),
        "fr" to SectionLabels("Portions", "Temps", "Ingrédients", "Préparation", "Astuce", " :"),
    )

    val HEX_NUMBER = Regex("^0[xX][0-9a-fA-F]+$")
    /**
     * This accepts ".5", "5.", "1e3" and "-Infinity", while hex goes to HEX_NUMBER.
     */
    val JS_NUMBER = Regex("^[+-]?(?:Infinity|(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)$")
    val ONE_DECIMAL_ZERO = Regex("\\.0$")
    /**
     * When a match is replaced by group 1, "2.50" becomes "2.5" and "3.00" becomes "3.".
     * TRAILING_POINT then trims that to "3".
     */
    val TRAILING_ZEROS = Regex("(\\.\\d*?)0+$")
    val TRAILING_POINT = Regex("\\.$")

    /**
     * Deleting every match turns "fl. oz." into "fl oz", a key of CANONICAL_UNITS.
     */
    val UNIT_PUNCTUATION = Regex("\\.")
    /** Convertible units: their dimension and size in millilitres or grams. */
    val CANONICAL_UNITS: Map<String, Pair<String, Double>> = mapOf(
        "ml" to ("volume" to 1.0), "l" to ("volume" to 1000.0), "tsp" to ("volume" to 4.93),
        "tbsp" to ("volume" to 14.79), "fl oz" to ("volume" to 29.57), "cup" to ("volume" to 236.59),
        "pint" to ("volume" to 473.18), "quart" to ("volume" to 946.35), "gallon" to ("volume" to 3785.41),
        "g" to ("weight" to 1.0), "kg" to ("weight" to 1000.0), "oz" to ("weight" to 28.35), "lb" to ("weight" to 453.59),
    )
    /** Counted units, with their plurals. */
    val SECONDARY_UNITS: Map<String, String> = mapOf(
        "pinch" to "pinches", "dash" to "dashes", "clove" to "cloves", "can" to "cans", "stick" to "sticks",
        "slice" to "slices", "piece" to "pieces",
    )
    /**
     * Each value is a key of CANONICAL_UNITS or SECONDARY_UNITS. The keys themselves, such as
     * "cup" or "ml", are not aliased, so a lookup must fall back to the word itself. As an
     * example, 2 cups is 2 × 236.59 = 473.18 ml, exactly one pint.
     */
    val UNIT_ALIASES: Map<String, String> = mapOf(
        "milliliter" to "ml", "milliliters" to "ml", "millilitre" to "ml", "millilitres" to "ml",
        "liter" to "l", "liters" to "l", "litre" to "l", "litres" to "l",
        "teaspoon" to "tsp", "teaspoons" to "tsp", "tablespoon" to "tbsp", "tablespoons" to "tbsp", "tbs" to "tbsp",
        "cups" to "cup", "floz" to "fl oz", "fluid ounce" to "fl oz", "fluid ounces" to "fl oz",
        "pints" to "pint", "quarts" to "quart", "gallons" to "gallon",
        "gram" to "g", "grams" to "g", "gramos" to "g", "grammes" to "g",
        "kilogram" to "kg", "kilograms" to "kg", "kilos" to "kg",
        "ounce" to "oz", "ounces" to "oz", "pound" to "lb", "pounds" to "lb", "lbs" to "lb",
        "cucharadita" to "tsp", "cucharaditas" to "tsp", "cucharada" to "tbsp", "cucharadas" to "tbsp",
        "taza" to "cup", "tazas" to "cup", "tasse" to "cup", "tasses" to "cup",
        "cuillère à café" to "tsp", "cuillères à café" to "tsp", "cuillère à soupe" to "tbsp", "cuillères à soupe" to "tbsp",
        "pinches" to "pinch", "dashes" to "dash", "cloves" to "clove", "cans" to "can", "sticks" to "stick",
        "slices" to "slice", "pieces" to "piece",
    )
}
