package com.torleria.nativeapp.ml.brain

/** Sticky constraints: diet and avoided ingredients. */
data class Sticky(
    val diet: List<String> = emptyList(),
    val avoid: List<IngRef> = emptyList(),
)
