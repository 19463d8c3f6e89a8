package com.torleria.nativeapp.ml.brain

/** A flavor or comparative dimension with its direction: +1 more, -1 less. */
data class Dim(val dim: String, val dir: Int)
