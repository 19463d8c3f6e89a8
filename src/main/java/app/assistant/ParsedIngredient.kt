package app.assistant

/**
 * qty is null when no quantity was parsed from line.
 */
data class ParsedIngredient(val qty: Double?, val rest: String, val line: String)
