/*
 * Holds a message plus settle and restoreComposer flags, defaulting to true and false.
 */
package app.chat3

data class TurnRender(val message: ChatMessage, val settle: Boolean = true, val restoreComposer: Boolean = false)
