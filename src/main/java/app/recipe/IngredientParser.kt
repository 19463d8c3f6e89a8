/*
 * Turns loose recipe text into RecipeItem values. The regexes recognise ingredient and section
 * headings, serving and yield lines, bullets, column gaps and a leading quantity.
 * parseBulletIngredient strips a bullet, rejects sub-headings and tries a two-column "name
 * amount" layout; otherwise it falls back to parseIngredient. parseIngredient reads a leading
 * amount, an optional unit from UNITS, a name and a note after the first separator. The object
 * holds no mutable state, so calls need no order.
 */
package app.recipe

internal object IngredientParser {

    private val ignoreCase = RegexOption.IGNORE_CASE
    /**
     * Matches a whole line such as "## Ingredients" or "Ingredients:"; the heading may start with
     * one to six '#' or a bold marker.
     */
    val INGREDIENT_HEADER =
        Regex("^(#{1,6}\\s*|(\\*\\*)?)(ingredients?)(\\*\\*)?\\s*[:#]?\\s*$", ignoreCase)
    val SECTION_HEADER = Regex(
        "^(#{1,6}\\s*|(\\*\\*)?)(method|instructions|directions|steps|preparation|notes|tips|" +
            "to serve|serving|storage|variations?|assembl\\w*|equipment)(\\*\\*)?\\s*[:#]?\\s*$",
        ignoreCase
    )
    /**
     * Group 1 captures digits or a number word, such as "4" in "Serves: 4" or "forty two" in
     * "yields forty two".
     */
    val SERVING_PATTERNS = listOf(
        Regex(
            "serves?\\s*[:#]?\\s*(\\d+|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:\\s+(?:one|two|three|four|five|six|seven|eight|nine))?|" +
                "one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen)",
            ignoreCase
        ),
        Regex(
            "yields?\\s*[:#]?\\s*(\\d+|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:\\s+(?:one|two|three|four|five|six|seven|eight|nine))?|" +
                "one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen)",
            ignoreCase
        )
    )

    /**
     * A dash, asterisk, bullet dot or "3." / "3)" marker must be followed by whitespace; group 1
     * is the text after it.
     */
    val BULLET_LINE = Regex("^\\s*(?:[-*•]|\\d+[.)])\\s+(.*)$")
    /**
     * Two or more spaces or a tab is taken as a gap between columns.
     */
    val SPACING = Regex(" {2,}|\\t")

    private val UNITS = setOf(
        "cup", "cups", "tbsp", "tablespoon", "tablespoons", "tsp", "teaspoon", "teaspoons", "oz",
        "ounce", "ounces", "g", "gram", "grams", "kg", "ml", "l", "liter", "litre", "pound", "pounds", "lb",
        "lbs", "pinch", "clove", "cloves", "slice", "slices", "stalk", "stalks", "sprig", "sprigs", "bunch",
        "head", "can", "cans", "ball", "stick", "sticks", "handful", "piece", "pieces", "jar", "loaf", "packet",
        "package", "dash", "drop", "drops", "whole", "large", "medium", "small"
    )
    /**
     * The alternatives are tried in order, so "1 1/2 cups sugar" captures "1 1/2" as a mixed
     * fraction before a bare integer can take "1"; group 2 is the rest.
     */
    val QUANTITY_PREFIX =
        Regex("^\\s*(\\d+\\s+\\d+\\s*/\\s*\\d+|\\d+\\s*[½¼¾⅓⅔⅛]|\\d+\\s*/\\s*\\d+|\\d+(?:\\.\\d+)?|\\d+|½|¼|¾|⅓|⅔|⅛|⅜|⅝|⅞)\\s*(.*)$")

    internal fun parseIngredient(s: String): RecipeItem? {
        val match = QUANTITY_PREFIX.find(s)
        if (match != null) {
            val amountText = match.groupValues[1].trim()
            // The regex only finds a candidate; an amount that QuantityFormatter rejects drops to
            // the no-amount path below.
            if (QuantityFormatter.parseAmount(amountText) != null) {
                val rest = match.groupValues[2].trim()
                if (rest.isEmpty()) {
                    return RecipeItem(name = s.trim(), amountText = amountText)
                }
                val unitAndRest = rest.split(" ", limit = 2)
                val unit = unitAndRest[0].lowercase().removeSuffix(",").removeSuffix(".")
                val hasUnit = unit in UNITS
                // Without a recognised unit the first word stays part of the name: "2 eggs,
                // beaten" gives name "eggs", note "beaten" and no unit.
                val nameSource = if (hasUnit && unitAndRest.size > 1) unitAndRest[1] else rest
                val (nameRaw, note) = splitAtSeparator(nameSource)
                val name = nameRaw.trim().trimEnd(':', ',').trim()
                // An empty name, as in "2 cups ,", keeps the whole trimmed line as the name so no
                // item has a blank name.
                if (name.isEmpty()) {
                    return if (hasUnit) {
                        RecipeItem(
                            name = s.trim(),
                            amountText = amountText,
                            unit = unit,
                            note = null
                        )
                    } else RecipeItem(name = s.trim(), amountText = amountText)
                }
                return RecipeItem(
                    name = name,
                    amountText = amountText,
                    unit = if (hasUnit) unit else null,
                    note = note
                )
            }
        }
        // No usable amount: the whole line is the name, with an optional note.
        val (nameRaw, note) = splitAtSeparator(s.trim())
        val name = nameRaw.trim()
        if (name.isEmpty()) return null
        return RecipeItem(name = name, note = note)
    }

    internal fun cleanName(value: String): String =
        splitAtSeparator(value.trim()).first.trim().trimEnd(':', ',').trim()

    internal fun isTableRow(line: String): Boolean =
        line.startsWith("|") && line.endsWith("|") && line.length > 2

    internal fun isSectionHeading(line: String): Boolean {
        val trimmed = line.lowercase().trim()
        if (trimmed.startsWith("#")) return true
        if (line.startsWith("**") && line.endsWith("**") && line.length < 40) return true
        return SECTION_HEADER.containsMatchIn(trimmed)
    }

    internal fun parseBulletIngredient(s: String): RecipeItem? {
        val line = BULLET_LINE.matchEntire(s)?.groupValues?.get(1) ?: s
        val trimmed = line.trim()
        if (trimmed.isEmpty()) return null
        // Short lines ending in ':' are sub-headings unless they start with a digit.
        if (trimmed.endsWith(":") && trimmed.length <= 48 && trimmed[0] !in '0'..'9') return null

        // Column layout, e.g. "Flour  2 cups": cols are "Flour" and "2 cups", the first word of
        // "Flour" is not an amount, so the name is "Flour", the amount "2" and the unit "cups".
        if (SPACING.containsMatchIn(trimmed)) {
            val cols =
                SPACING.split(trimmed).map { it.trim() }.filter { it.isNotEmpty() }
            if (cols.size >= 2) {
                val first = cols[0]
                if (QuantityFormatter.parseAmount(
                        first.split(
                            " ",
                            limit = 2
                        ).firstOrNull().orEmpty()
                    ) == null
                ) {
                    parseNameAndUnit(
                        cols.drop(1).joinToString(" ")
                    )?.let {
                        val cleanedName = cleanName(first)
                        if (cleanedName.isNotEmpty()) {
                            return RecipeItem(
                                name = cleanedName,
                                amountText = it.amountText,
                                unit = it.unit
                            )
                        }
                    }
                }
            }
        }
        // Falls back to the ordinary quantity-first parse when the line has no gap or its columns
        // don't fit.
        return parseIngredient(trimmed)
    }

    /**
     * Returns only the amount and an optional unit from UNITS; null when the text has no amount
     * that parseAmount accepts.
     */
    private fun parseNameAndUnit(value: String): FuzzyMatcher? {
        val match = QUANTITY_PREFIX.find(value) ?: return null
        val amountText = match.groupValues[1].trim()
        if (QuantityFormatter.parseAmount(amountText) == null) return null
        val rest = match.groupValues[2].trim()
        if (rest.isEmpty()) return FuzzyMatcher(amountText, null)
        val unit = rest.split(" ", limit = 2).firstOrNull()?.lowercase()?.removeSuffix(",")
            ?.removeSuffix(".")?.takeIf { it in UNITS }
        return FuzzyMatcher(amountText, unit)
    }

    private fun splitAtSeparator(value: String): Pair<String, String?> {
        var separatorIndex = -1
        for (i in value.indices) {
            when (value[i]) {
                ',', ';', '—', '–' -> {
                    separatorIndex = i; break
                }
            }
        }
        // A separator at index 0 is not used, so ", salt" is kept whole instead of leaving an
        // empty name.
        if (separatorIndex <= 0) return Pair(value, null)
        return Pair(
            value.substring(0, separatorIndex).trim(),
            value.substring(separatorIndex + 1).trim()
        )
    }

    /**
     * True if the first word alone is an amount, or if the line starts with one (such as "1 1/2").
     */
    internal fun looksLikeIngredient(line: String): Boolean {
        val first = line.trim().split(" ", limit = 2).firstOrNull().orEmpty()
        return QuantityFormatter.parseAmount(first) != null ||
                parseNameAndUnit(line) != null
    }

    internal fun splitPipeCells(line: String): List<String> =
        line.trim().removePrefix("|").removeSuffix("|").split("|", limit = 6).map {
            it.trim()
        }
}
