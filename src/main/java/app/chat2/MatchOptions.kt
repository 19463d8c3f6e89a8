/*
 * Groups matching settings. Only maxResults has no default; threshold defaults to 0.25 and
 * minLength to 3.
 */
package app.chat2

class MatchOptions(
    val maxResults: Int,
    val minLength: Int = 3,
    val label: String? = null,
    val strict: Boolean = false,
    val weight: Double? = null,
    val tags: Set<String>? = null,
    val threshold: Double = 0.25,
    val exclude: Collection<String?> = emptyList(),
    val ignoreCase: Boolean = true,
)
