package app.recipe

import K3.ChatEvent

/**
 * A locally-generated recipe note.
 *
 * [keepMode] — whether the note is shown with Keep actions.
 * [showLocalTag] — whether the chat marks the note as computed locally.
 */
data class Local(
    val text: String,
    val keepMode: Boolean = false,
    val showLocalTag: Boolean = true,
) : ChatEvent()
