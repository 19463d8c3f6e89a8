package com.torleria.nativeapp.ml.brain

// ============================================================
// Reply produced by a brain turn.
// ============================================================

data class BrainReply(
    val kind: String,
    val text: String,
    val deck: List<DeckEntry> = emptyList(),
    val followups: List<Followup> = emptyList(),
    val understood: List<String> = emptyList(),
    val meta: BrainMeta,
)
