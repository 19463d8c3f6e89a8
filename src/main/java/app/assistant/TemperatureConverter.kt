/*
 * Rewrites cooking temperatures that fall below a meat's safe minimum. meatCategoriesIn produces
 * sorted meat spans. TemperatureConverter, built with the same text and those spans, acts as a
 * Regex.replace transform for temperaturePattern matches.
 */
package app.assistant

/**
 * Categories may overlap; for example, "ground beef" yields both a ground span and an other span.
 */
fun meatCategoriesIn(text: String): List<Span> {
    return meatCategories.flatMap { (kind, pattern) ->
        pattern.findAll(text).map { m -> Span(m.range.first, m.range.last + 1, kind) }
    }.sortedBy { it.start }
}

// Replaces a cooking temperature below the safe minimum for the nearby meat with that minimum.
class TemperatureConverter(
    val text: String,
    val meats: List<Span>,
    val others: Span?
) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): String {
        val at = match.range.first
        // For a range, the upper end is used; for example, "150-155" gives 155, and "62,5" gives
        // 62.5.
        val high = maxOf(match.groups[1]!!.value.replace(',', '.').toDouble(),
                         match.groups[2]?.value?.takeIf { it.isNotEmpty() }?.replace(',', '.')?.toDouble() ?: 0.0)
        val unit = (match.groupValues[3].takeIf { it.isNotEmpty() } ?: match.groupValues[4]).uppercase()
        // With no unit letter, a value of 100 or more is taken as Fahrenheit.
        val fahrenheit = unit.firstOrNull()?.let { it == 'F' } ?: (high >= 100)
        val plausible = if (fahrenheit) high in 110.0..164.9 else high >= 45.0 && high < 73.5
        if (!plausible) return match.value
        val lookback = text.substring(maxOf(0, at - 30), at)
        // Hold words such as "keep warm at 140°F" mark storage temperatures, which are left alone.
        if (holdPattern.containsMatchIn(lookback)) return match.value
        val last = meats.lastOrNull { it.end <= at }
        // Of the spans overlapping the nearest one, the widest (earliest-starting) is taken.
        val previous = last?.let { l -> meats.firstOrNull { it.end <= at && it.end > l.start } }
        val stop = sentenceEndPattern.find(text, at)?.range?.first
        val following = meats.firstOrNull { it.start >= match.range.last + 1 && (stop == null || it.start < stop) }
        // The meat before the match wins, then a following meat in the same sentence, then others.
        val kind = previous ?: following ?: others ?: return match.value
        val range = temperatureRanges[kind.kind] ?: return match.value
        val cited = if (fahrenheit) high >= range.first else high >= range.second - 0.5
        if (cited) return match.value
        // For example, poultry at 150°F becomes "165°F (74°C)".
        return if (fahrenheit) "${range.first}°F (${range.second}°C)" else "${range.second}°C (${range.first}°F)"
    }
}
