package com.torleria.nativeapp.ml.modes

/**
 * Reads a portion request: a servings target ("for 6 people", "scale to 8 servings", "serves 4")
 * or a factor ("double it", "half the recipe", "x1.5", "3 times"). Null when neither is there.
 */
object PortionParser {

    sealed class Result {
        data class Servings(val target: Int) : Result()
        data class Factor(val factor: Double) : Result()
    }

    private val SERVINGS = Regex("""(\d{1,3})\s*(?:servings?|people|persons?|portions?|guests?)\b|\b(?:for|to|serves?|feeds?)\s+(\d{1,3})\b""")
    private val FACTOR = Regex("""(?:^|\s)[x×]\s*(\d+(?:\.\d+)?)\b|\b(\d+(?:\.\d+)?)\s*(?:[x×]|times)(?:\s|$)""")
    private val WORD_FACTORS = listOf(
        Regex("""\b(?:double|twice)\b""") to 2.0,
        Regex("""\btriple\b""") to 3.0,
        Regex("""\bquadruple\b""") to 4.0,
        Regex("""\b(?:half|halve)\b""") to 0.5,
    )

    fun parse(request: String): Result? {
        val s = request.lowercase()
        SERVINGS.find(s)?.let { m ->
            val n = (m.groups[1] ?: m.groups[2])!!.value.toInt()
            if (n > 0) return Result.Servings(n)
        }
        FACTOR.find(s)?.let { m ->
            val f = (m.groups[1] ?: m.groups[2])!!.value.toDouble()
            if (f > 0) return Result.Factor(f)
        }
        return WORD_FACTORS.firstOrNull { it.first.containsMatchIn(s) }?.let { Result.Factor(it.second) }
    }
}
