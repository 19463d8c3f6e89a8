/*
 * Immutable outcome of one tool call: success flag, tool name, text and payload.
 */
package app.assistant

import app.model.ToolPayload

data class ToolResult(
    val ok: Boolean,
    val name: String,
    val text: String,
    val payload: ToolPayload,
)
