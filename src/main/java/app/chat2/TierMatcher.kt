/*
 * Declares a holder class with no behaviour; each constructor value is exposed as a read-only
 * property, apart from one.
 */
package app.chat2

/**
 * id is a bare constructor parameter, not a property, so it is not kept.
 */
class SearchState(
    id: String,
    val enabled: Boolean,
    val entries: ArrayList<*>,
    val vector: DoubleArray,
    val attributes: Map<*, *>,
    val query: String,
    val results: ArrayList<*>,
    val lowerLimit: Int?,
    val upperLimit: Int?,
    val peak: Double?,
    val weight: Double?,
    val scale: Double?,
    val ready: Boolean,
    val isDirty: Boolean,
    val alternateModes: Boolean,
    val expanded: Boolean,
    val pinned: Boolean,
    val maxTokens: Int,
    val refs: Int,
)
