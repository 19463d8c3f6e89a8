package com.torleria.nativeapp.ml.brain

/** An intent detected in a turn, with its confidence. */
data class Act(val type: String, val conf: Double)
