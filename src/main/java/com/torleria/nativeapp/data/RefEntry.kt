/*
 * Groups an id, a list of pattern strings and a response; every field may be null.
 */
package com.torleria.nativeapp.data

data class RefEntry(
    val id: String? = null,
    val patterns: List<String>? = null,
    val response: String? = null
)
