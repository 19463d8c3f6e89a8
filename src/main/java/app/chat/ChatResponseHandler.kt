/*
 * Streams a model reply into a chat screen and turns it into a finished answer, updating the
 * screen only while the request is still the activity's current one. onSources and onText stage
 * sources and the accumulated text on the activity. onResult does one of two things. On the first
 * tool call it runs the tool and generates again with this same object as callback. Otherwise it
 * post-processes the text and finishes the request with an Answer. The completed flag and toolUse
 * carry state from the tool pass into that second generation, and handleFailure retries or resends
 * the request.
 */
package app.chat

import app.assistant.Answer
import app.assistant.ChatSession
import app.assistant.ChefEngine
import app.assistant.ChefMessage
import app.assistant.EvalCallback
import app.assistant.Reply
import app.assistant.Source
import app.assistant.SourceUrls
import app.assistant.ChefLang
import app.assistant.ParsedRecipe
import app.assistant.Stats
import app.assistant.TemperatureConverter
import app.assistant.ToolResult
import app.assistant.ToolRunner
import app.assistant.ToolUse
import app.assistant.meatCategoriesIn
import app.assistant.sousVidePattern
import app.assistant.stripReadMore
import app.assistant.temperaturePattern
import app.chat3.ChatStateProvider
import app.conversation.FilterTerm
import app.conversation.RetryRequest
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.chat.ChatActivity
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import tokenizer.TokenizerUtils

/**
 * The chat's generation callback: streams the reply text and sources into the chat, runs a tool the
 * model calls and generates again with its result, then cleans up and finishes the reply.
 */
@Suppress("UNCHECKED_CAST")
class ChatResponseHandler : EvalCallback {
    /** The messages the reply is generated for. */
    @JvmField
    val turns: Any

    /**
     * Set only when a tool ran and returned a result; the later onResult reads it to attach the
     * call and its output to the Answer.
     */
    @JvmField
    var toolUse: Any? = null

    @JvmField
    var payload: Any? = null

    /**
     * Set before the first tool call is handled, so a tool call in the regenerated reply falls
     * through to finishing instead of running another tool.
     */
    @JvmField
    var completed = false

    /**
     * Its store decides whether tool calls are run at all, and its language and options feed the
     * tool and the regeneration.
     */
    @JvmField
    var chatSession: Any? = null

    constructor(session: ChatSession, messages: List<ChefMessage>, request: FilterTerm) {
        chatSession = session
        turns = messages
        payload = request
    }

    /**
     * Each source URL is normalized before staging; the thinking notice is shown only while no
     * text has arrived, judged by the buffer being empty.
     */
    override fun onSources(sources: List<Source>) {
        val request = payload as FilterTerm
        val activity: ChatActivity = request.activity
        if (activity.isCurrentRequest(request.key, request.requestId)) {
            activity.pendingSources = sources.map { it.withUrl(SourceUrls.normalize(it.url)) }
            if (request.buffer.isEmpty()) {
                activity.updateNoticeText(activity.getString(R.string.chef_thinking))
            }
        }
    }

    override fun onText(token: String) {
        val request = payload as FilterTerm
        val buffer = request.buffer
        val activity: ChatActivity = request.activity
        if (!activity.isCurrentRequest(request.key, request.requestId)) return
        // The buffer keeps every token so far, so pendingText always holds the whole text.
        val text = buffer.append(token)
        // A delayed scroll is posted only when no text is staged, so tokens arriving while text is
        // already staged post no further scroll.
        if (activity.pendingText == null) {
            activity.mainHandler.postDelayed(activity.scrollRunnable, 60)
        }
        activity.pendingText = text.toString()
    }

    override fun onResult(reply: Reply) {
        val sources = reply.sources ?: emptyList<Source>()
        val text = reply.toolCall
        var toolResult: ToolResult? = null
        var callArgs: List<String>? = null
        if (text != null) {
            val session = chatSession as ChatSession
            // Tool handling needs both a ToolRunner store and the flag still unset; otherwise the
            // tool-call text is treated as ordinary reply text below.
            if (session.store is ToolRunner && !completed) {
                completed = true
                // A closed session finishes at once with empty text and no sources, copying the
                // stats but with true and "stop" in two of their fields.
                if (session.closed) {
                    val request = payload as FilterTerm
                    val stats = reply.stats
                    request.finish(
                        Answer(
                            "",
                            emptyList(),
                            null,
                            null,
                            Stats(
                                stats.promptTokens,
                                stats.reusedTokens,
                                stats.newTokens,
                                stats.prefillSeconds,
                                stats.decodeSeconds,
                                stats.tokensPerSecond,
                                true,
                                stats.truncated,
                                "stop"
                            )
                        )
                    )
                    return
                }
                // The name counts only when it is a JSON string; without one no tool runs, yet
                // generation still repeats with the original turns.
                val parse = ChefMessage.parseToolCall(text)
                val nameElement: JsonElement? = parse?.get("name")
                val toolName = if (nameElement != null && nameElement is JsonPrimitive && nameElement.isString) {
                    nameElement.asString
                } else {
                    null
                }
                val rawArguments: JsonElement? = parse?.get("arguments")
                if (toolName != null) {
                    try {
                        // Arguments are copied so that rewriting them cannot alter rawArguments,
                        // which is kept in ToolUse; non-object arguments become an empty object
                        // and skip buildToolCall.
                        var arguments: JsonObject = if (rawArguments != null && rawArguments is JsonObject) rawArguments.deepCopy() else JsonObject()
                        val lastUserMessage = (turns as List<ChefMessage>).lastOrNull { it.role == "user" }?.content
                        if (rawArguments != null && rawArguments is JsonObject) {
                            arguments = ChefLang.buildToolCall(toolName, arguments, session.language as String, lastUserMessage)
                                .getAsJsonObject("arguments").deepCopy()
                        }
                        // Only the scale tool also receives the recipe from the session options.
                        // Any exception here leaves toolResult null, which is handled the same as
                        // an empty result.
                        toolResult = (session.store as ToolRunner).runTool(
                            toolName,
                            arguments,
                            if (toolName == "scale") (session.options as ChatStateProvider).invoke() as ParsedRecipe? else null,
                            lastUserMessage
                        )
                    } catch (_: Exception) {
                    }
                }
                if (toolName != null && toolResult != null) {
                    toolUse = ToolUse(toolName, rawArguments, toolResult)
                    val request = payload as FilterTerm
                    val activity: ChatActivity = request.activity
                    if (activity.isCurrentRequest(request.key, request.requestId)) {
                        activity.updateNoticeText(
                            activity.getString(if (toolName == "find_recipes") 2131820665 else 2131820666)
                        )
                    }
                }
                // With a result, the new history is the turns plus the raw tool-call text as an
                // assistant message and the result as a tool message, for example [user] becomes
                // [user, assistant, tool].
                val messages = if (toolResult != null && toolResult.text.isNotBlank()) {
                    (turns as List<ChefMessage>) + ChefMessage("assistant", text) + ChefMessage("tool", toolResult.text)
                } else {
                    turns as List<ChefMessage>
                }
                // Passing this as the callback means the next onResult arrives here with completed
                // already set.
                ChefEngine.generate(messages, session.language as String, this, false)
                return
            }
        }
        // Empty when no user message exists, so the sous vide check and requested category see
        // only the reply.
        var content = (turns as List<ChefMessage>).lastOrNull { msg -> msg.role == "user" }?.content ?: ""
        val stripped = stripReadMore(reply.text)
        var finalText = stripped
        // The loop only detects whether the reply has any digit. For "Cook to 63 degrees" it stops
        // at the 6, runs the conversion check once and breaks, and text without digits is left
        // unchanged.
        for (index in stripped.indices) {
            if (!Character.isDigit(stripped[index])) continue
            // The conversion is skipped when the reply plus the user's message matches the sous
            // vide pattern.
            if (!sousVidePattern.containsMatchIn(finalText + " " + content)) {
                val used = meatCategoriesIn(finalText)
                val requested = meatCategoriesIn(content).firstOrNull()
                // Temperatures are converted with the meat categories found in the reply and the
                // first category the user asked about.
                finalText = temperaturePattern.replace(finalText, TemperatureConverter(finalText, used, requested))
            }
            break
        }
        val toolCall = toolUse as ToolUse?
        val completeCall = payload as FilterTerm
        val completeSources = reply.sources
        // Both fall back to the same value, so this is effectively the reply's sources or an empty
        // list.
        val callSources = completeSources ?: sources
        // The tool exchange is returned only when the result text is non-empty, as the tool-call
        // markup followed by the result text; null or JSON-null arguments serialize as an empty
        // object.
        if (toolCall != null && toolCall.result.text.isNotEmpty()) {
            val name = toolCall.name
            val arguments: JsonElement = toolCall.arguments?.takeIf { !it.isJsonNull } ?: JsonObject()
            callArgs = listOf(
                "<tool_call>{\"name\":" +
                        TokenizerUtils.quoteJsonString(name) +
                        ",\"arguments\":" + TokenizerUtils.jsStringify(arguments) + "}</tool_call>",
                toolCall.result.text
            )
        }
        completeCall.finish(
            Answer(
                finalText,
                callSources,
                toolCall,
                callArgs,
                reply.stats
            )
        )
    }

    /**
     * Stale requests are ignored, and for a current one the active session is cleared before any
     * retry.
     */
    override fun handleFailure(code: String) {
        val request = payload as FilterTerm
        val mode = request.mode
        val prompt = request.prompt
        val options = request.options
        val activity: ChatActivity = request.activity
        if (!activity.isCurrentRequest(request.key, request.requestId)) return
        activity.activeSession = null
        if (code == "busy") {
            val attempts = request.attempts
            // A busy engine gets up to 12 delayed retries of 250 ms, each passing on the current
            // attempt count; any other code, or a busy engine after that, resends the request
            // directly.
            if (attempts < 12) {
                // Retry shortly while the engine is still busy.
                activity.mainHandler.postDelayed(
                    RetryRequest(activity, request.requestId, request.key, options, prompt, mode, attempts),
                    250
                )
                return
            }
        }
        activity.sendRequest(request.requestId, request.key, options, prompt, mode)
    }
}
