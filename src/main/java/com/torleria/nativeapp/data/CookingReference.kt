/*
 * Holds four optional reference lists, each null unless supplied.
 */
package com.torleria.nativeapp.data

data class CookingReference(
    val ratios: List<RefEntry>? = null,
    val techniques: List<RefEntry>? = null,
    val units: List<RefEntry>? = null,
    val shopping: List<RefEntry>? = null,
)
