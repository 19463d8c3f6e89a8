/*
 * Describes one substitute: name, ratio and note default to empty, confidence to "science", diet
 * to an empty list, and the other fields to null.
 */
package com.torleria.nativeapp.data

data class Substitute(
    val name: String = "",
    val ratio: String = "",
    val confidence: String = "science",
    val note: String = "",
    val textural: String? = null,
    val flavor: String? = null,
    val moisture: String? = null,
    val bestFor: List<String>? = null,
    val adjustment: String? = null,
    val diet: List<String> = emptyList()
)
