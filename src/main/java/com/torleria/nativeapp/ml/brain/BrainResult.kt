package com.torleria.nativeapp.ml.brain

// ============================================================
// Result of a brain turn.
// ============================================================

data class BrainResult(
    val handled: Boolean,
    val reply: BrainReply? = null,
    val frame: Frame? = null,
    val reason: String? = "",
    val rewrite: String? = null,
)
