/*
 * Chat event carrying brain items and a language, with optional extras.
 */
package app.chat3

import app.chat2.BrainResult

class ChatMessageSpec(val items: List<BrainItem>, val language: String, val source: BrainResult? = null, val tag: String? = null, val highlight: Boolean = false, val label: String? = null) : ChatEvent()
