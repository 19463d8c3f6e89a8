package com.torleria.nativeapp.ml.brain

/** Which reference terms appeared. */
data class Refs(
    val ordinal: Int? = null,
    val pronoun: Boolean = false,
    val another: Boolean = false,
    val same: Boolean = false,
    val byNumber: Int? = null,
    val demonstr: Boolean = false,
)
