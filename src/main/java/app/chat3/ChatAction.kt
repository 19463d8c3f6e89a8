package app.chat3

/** A tappable action attached to an assistant message. */
data class ChatAction(val kind: String, val label: String, val minutes: Double = 0.0, val url: String? = null, val title: String?)
