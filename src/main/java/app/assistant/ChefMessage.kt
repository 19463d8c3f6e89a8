package app.assistant

import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class ChefMessage(val role: String, val content: String) { companion object { 
    /**
     * Matches only when the whole message is one tool_call block; greedy, so it captures from the
     * first { to the last }.
     */
    val toolCallPattern = Regex("^<tool_call>\\s*(\\{[\\s\\S]*\\})\\s*</tool_call>$")

    /** The call's JSON object when text is one tool_call block holding an object, else null. */
    fun parseToolCall(text: String): JsonObject? = toolCallPattern.find(text.trim())
        ?.let { runCatching { JsonParser.parseString(it.groupValues[1]) }.getOrNull() as? JsonObject } } }
