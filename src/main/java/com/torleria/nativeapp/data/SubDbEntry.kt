/*
 * Groups a category with its Substitute list; both default to empty values.
 */
package com.torleria.nativeapp.data

data class SubDbEntry(
    val category: String = "",
    val substitutes: List<Substitute> = emptyList()
)
