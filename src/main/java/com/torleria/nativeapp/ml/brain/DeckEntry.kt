/*
 * Holds one ranked entry keyed by uid, with reason strings, present and missing items, and
 * optional coverage counts.
 */
package com.torleria.nativeapp.ml.brain

data class DeckEntry(
    val uid: String,
    val rank: Int,
    val why: List<String> = emptyList(),
    val have: List<String> = emptyList(),
    val missing: List<String> = emptyList(),
    val coverHave: Int? = null,
    val coverTotal: Int? = null,
)
