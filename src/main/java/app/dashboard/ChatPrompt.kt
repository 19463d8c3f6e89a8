package app.dashboard

import app.common.CharUtils

/** A prompt to send as the first chat turn. */
data class ChatPrompt(val prompt: String?) : CharUtils() {
    /**
     * Prints "null" for the prompt when it is absent.
     */
    override fun toString(): String = "Chat(prompt=$prompt)"
}
