package com.torleria.nativeapp.ml.modes

import kotlin.math.abs
import kotlin.math.floor
import java.util.Locale

// Quantity math: amount text -> number (handles "1 1/2", "1/4", decimals,
// unicode fractions) -> scale -> formatted string. Pure + unit-testable.
object IngredientScaler {

    data class Item(
        val name: String,
        val amountText: String? = null,
        val unit: String? = null,
        val note: String? = null,
    ) {
        // True when the amount has a parseable numeric quantity worth scaling.
        val measurable: Boolean get() = amountText != null && parseAmount(amountText) != null
    }

    private val UNICODE_FRACTIONS = mapOf(
        "½" to 0.5, "¼" to 0.25, "¾" to 0.75,
        "⅓" to 1.0 / 3, "⅔" to 2.0 / 3,
        "⅛" to 0.125, "⅜" to 0.375, "⅝" to 0.625, "⅞" to 0.875,
    )

    private val SIMPLE_FRAC = Regex("""^\s*(\d+)\s*/\s*(\d+)\s*$""")
    private val MIXED_FRAC = Regex("""^\s*(\d+)\s+(\d+)\s*/\s*(\d+)\s*$""")
    private val DECIMAL = Regex("""^\s*(\d+(?:\.\d+)?)\s*$""")
    private val WHOLE_UNICODE = Regex("""^\s*(\d+)\s*([½¼¾⅓⅔⅛⅜⅝⅞])\s*$""")

    // "1 1/2" / "1/4" / "0.5" / "½" / "2" -> number; null if not numeric.
    fun parseAmount(text: String?): Double? {
        // Text like ".5", "1,5" or "1-2" matches no pattern and returns null, so scaledAmount
        // leaves it as written.
        if (text.isNullOrBlank()) return null
        val s = text.trim()
        // A lone unicode fraction is matched by whole-string lookup before any regex runs.
        UNICODE_FRACTIONS[s]?.let { return it }

        WHOLE_UNICODE.matchEntire(s)?.let { m ->
            val whole = m.groupValues[1].toDoubleOrNull() ?: return null
            val frac = UNICODE_FRACTIONS[m.groupValues[2]] ?: return null
            return whole + frac
        }
        MIXED_FRAC.matchEntire(s)?.let { m ->
            val whole = m.groupValues[1].toDoubleOrNull() ?: return null
            val num = m.groupValues[2].toDoubleOrNull() ?: return null
            val den = m.groupValues[3].toDoubleOrNull() ?: return null
            // A zero denominator returns null so "1/0" is treated as non-numeric instead of giving
            // Infinity.
            if (den == 0.0) return null
            return whole + num / den
        }
        SIMPLE_FRAC.matchEntire(s)?.let { m ->
            val num = m.groupValues[1].toDoubleOrNull() ?: return null
            val den = m.groupValues[2].toDoubleOrNull() ?: return null
            if (den == 0.0) return null
            return num / den
        }
        DECIMAL.matchEntire(s)?.let { m -> return m.groupValues[1].toDoubleOrNull() }
        return null
    }

    // Format a quantity back to a friendly string ("1", "1 1/2", "0.33").
    fun formatQty(value: Double): String {
        // The 1e-9 nudge makes a product just under a whole number floor upward. For example,
        // 2.9999999999 gives whole 3 and frac -1e-10, which snaps to the 0.0 entry and formats as
        // "3".
        val whole = floor(value + 1e-9)
        val frac = value - whole
        // A fraction within 0.02 of a listed value snaps to it: 1.34 becomes "1 1/3". Anything
        // farther away drops to the decimal path below.
        val fracStr = listOf(
            0.0 to "", 0.125 to "1/8", 0.25 to "1/4", 1.0 / 3 to "1/3",
            0.375 to "3/8", 0.5 to "1/2", 0.625 to "5/8", 2.0 / 3 to "2/3",
            0.75 to "3/4", 0.875 to "7/8",
        ).firstOrNull { abs(frac - it.first) < 0.02 }?.second
        if (fracStr != null) {
            val w = if (value >= 0 && whole < 0.5 && fracStr.isEmpty()) 0 else whole.toInt()
            return when {
                w == 0 && fracStr.isEmpty() -> "0"
                w == 0 -> fracStr
                fracStr.isEmpty() -> "$w"
                else -> "$w $fracStr"
            }
        }
        // no clean fraction — keep up to 2 dp, trim trailing zeros
        val cents = Math.round(100 * value)
        val rounded = cents / 100.0
        // Trailing zeros are stripped and then the dot: "1.50" becomes "1.5" and "2.00" becomes
        // "2".
        return String.format(Locale.ROOT, "%.2f", rounded).trimEnd('0').trimEnd('.').ifEmpty { "0" }
    }

    // Scale one ingredient's amount by factor; returns the new amount text, or the
    // original text unchanged if it isn't a measurable number (e.g. "salt to taste").
    fun scaledAmount(amountText: String?, factor: Double): String? {
        val qty = parseAmount(amountText) ?: return amountText
        return formatQty(qty * factor)
    }

    // The argument order of the recipe screens and the chat: factor first, quantity first.
    fun formatAmount(factor: Double, amountText: String?): String? = scaledAmount(amountText, factor)

    fun pluralize(scaledQty: Double, unit: String?): String? = pluralizeUnit(unit, scaledQty)

    private val PLURALIZABLE = setOf(
        "cup", "tablespoon", "teaspoon", "ounce", "pound", "slice", "clove",
        "sprig", "stalk", "piece", "can", "ball", "head", "bunch", "fillet",
        "filet", "pat", "drop", "ear", "link", "strip",
    )

    // Pluralize a unit once the scaled quantity goes past 1.
    // Already-plural / unknown / "to taste"-style units pass through untouched.
    fun pluralizeUnit(unit: String?, scaledQty: Double): String? {
        // A quantity of 1 or less keeps the singular, so 1 cup stays "cup" while 1.5 becomes
        // "cups".
        if (unit.isNullOrBlank() || scaledQty <= 1) return unit
        val u = unit.trim().lowercase()
        // This branch and the ones below return the trimmed lowercase form. The last branch
        // returns the input exactly as given.
        if (u.endsWith("s")) return u
        return when {
            // The y and f rules run before the PLURALIZABLE check, so they apply to any unit:
            // "loaf" becomes "loaves". Units ending in "ey" fall through.
            u.endsWith("y") && !u.endsWith("ey") -> u.dropLast(1) + "ies"
            u.endsWith("f") -> u.dropLast(1) + "ves"
            u in PLURALIZABLE -> u + "s"
            else -> unit
        }
    }
}
