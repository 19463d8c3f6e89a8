/*
 * Holds one ingredient entry; every field is optional and defaults to null.
 */
package com.torleria.nativeapp.data

data class Ingredient(
    val name: String? = null,
    val amount: String? = null,
    val unit: String? = null,
    val notes: String? = null,
)
