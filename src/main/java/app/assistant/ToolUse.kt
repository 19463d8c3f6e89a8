/*
 * Immutable record of one tool call: its name, optional JSON arguments and result.
 */
package app.assistant

import com.google.gson.JsonElement

data class ToolUse(

    val name: String,

    val arguments: JsonElement?,

    val result: ToolResult,
)
