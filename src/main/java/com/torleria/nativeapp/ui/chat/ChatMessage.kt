package com.torleria.nativeapp.ui.chat

import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup

/**
 * One turn of the chat transcript. Everything beyond [isUser]/[text]
 * is assistant-side structured content; the structured pieces are
 * serialized via [ChatPayload].
 */
data class ChatMessage(
    val isUser: Boolean,
    val text: String,
    val recipes: List<Recipe> = emptyList(),
    val imageDataUrl: String? = null,
    /** Whether the report affordance is offered on this message. */
    val reportable: Boolean = false,
    val deck: List<DeckEntry> = emptyList(),
    val followups: List<Followup> = emptyList(),
    val understood: List<String> = emptyList(),
    val brain: BrainMeta? = null,
    val tag: String? = null,
)
