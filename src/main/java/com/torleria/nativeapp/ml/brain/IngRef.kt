package com.torleria.nativeapp.ml.brain

/**
 * An ingredient named in a request: its singular stems and the words as typed. negated marks a
 * mention inside a negation scope, pos its word index, and fuzzy/original a spelling-corrected
 * mention with the word the user wrote.
 */
data class IngRef(
    val stems: List<String>,
    val name: String,
    val negated: Boolean = false,
    val pos: Int = 0,
    val fuzzy: Boolean = false,
    val original: String = "",
) {
    fun key(): String = stems.joinToString(" ")
}
