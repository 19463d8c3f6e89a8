/*
 * Pairs an integer id with an idf value, defaulting to 0 and 1.0.
 */
package com.torleria.nativeapp.data

data class VocabEntry(
    val id: Int = 0,
    val idf: Double = 1.0
)
