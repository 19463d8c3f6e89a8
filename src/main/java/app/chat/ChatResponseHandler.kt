package app.chat

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.N_2
import app.assistant.Answer
import app.assistant.ChatSession
import app.assistant.ChefEngine
import app.assistant.ChefMessage
import app.assistant.EvalCallback
import app.assistant.MeatReplacement
import app.assistant.Reply
import app.assistant.ReplyCleaner
import app.assistant.Source
import app.assistant.SourceUrls
import app.assistant.Stats
import app.assistant.ToolCallNormalizer
import app.assistant.ToolResult
import app.assistant.ToolUse
import app.checks.Checks
import app.conversation.FilterTerm
import app.conversation.RetryRequest
import app.execution.TaskExecutionException
import app.json.JsonSupport
import app.parsing.JsonParsing
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.chat.ChatActivity
import java.io.IOException
import y2.n_2
import y2.q_2
import y2.r

/**
 * Its fields serve several roles depending on the constructor used: a chat generation callback,
 * a task, an HTTP exchange and a custom tabs intent builder.
 */
@Suppress("UNCHECKED_CAST")
class ChatResponseHandler : EvalCallback {
    /**
     * Holds a different type per constructor: an Intent for kind 3, a plain monitor for other
     * kinds, the call for the exchange form, or the message list for the chat form.
     */
    @JvmField
    val lock: Any

    @JvmField
    var delegate: Any? = null

    @JvmField
    var payload: Any? = null

    @JvmField
    var completed = false

    @JvmField
    var result: Any? = null

    /**
     * Kind 3 prepares a view intent whose completed flag is later written as the instant-apps
     * extra. Any other kind makes a task whose listeners wait in the queue until completion.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                lock = Intent("android.intent.action.VIEW")
                payload = N_2(27)
                completed = true
            }
            else -> {
                lock = Any()
                delegate = TaskListenerQueue()
            }
        }
    }

    constructor(call: G3.i, finder: G3.e_2, codec: H3.e_2) {
        lock = call
        payload = finder
        delegate = codec
        result = codec.h()
    }

    constructor(session: ChatSession, messages: List<ChefMessage>, request: FilterTerm) {
        result = session
        lock = messages
        payload = request
    }

    override fun onTokens(sources: List<Source>) {
        val request = payload as FilterTerm
        val activity: ChatActivity = request.activity
        // Callbacks from a request that is no longer current are ignored.
        if (activity.isCurrentRequest(request.key, request.requestId)) {
            activity.pendingPrompt = sources.map { it.withUrl(SourceUrls.normalize(it.url)) }
            // The thinking notice appears only before any text has arrived.
            if (request.buffer.isEmpty()) {
                activity.updateNoticeText(activity.getString(R.string.chef_thinking))
            }
        }
    }

    override fun onError(token: String) {
        val request = payload as FilterTerm
        val buffer = request.buffer
        val activity: ChatActivity = request.activity
        if (!activity.isCurrentRequest(request.key, request.requestId)) return
        // The buffer keeps every token so far, so pendingRequest always holds the whole text.
        val text = buffer.append(token)
        // A scroll is posted only when no text is pending, so a burst of tokens schedules one
        // post, not one per token.
        if (activity.pendingRequest == null) {
            activity.mainHandler.postDelayed(activity.scrollRunnable, 60)
        }
        activity.pendingRequest = text.toString()
    }

    override fun onResult(reply: Reply) {
        val sources = reply.sources ?: emptyList<Source>()
        val text = reply.toolCall
        var range: ToolResult? = null
        var callArgs: List<String>? = null
        if (text != null) {
            val session = result as ChatSession
            // The completed flag lets the tool step run at most once. The follow-up generation
            // passes this handler back, so its reply goes straight to final handling even if it
            // carries another tool call.
            if (session.tool != null && !completed) {
                completed = true
                // With the session's completed flag set, no tool runs. The request finishes with
                // empty text, no sources and a "stop" finish reason.
                if (session.completedFlag) {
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
                                stats.completionTokens,
                                stats.totalTokens,
                                stats.promptMillis,
                                stats.generationMillis,
                                stats.tokensPerSecond,
                                true,
                                stats.truncated,
                                "stop"
                            )
                        )
                    )
                    return
                }
                val parse = JsonParsing.parseObject(text)
                val nameElement: n_2? = parse?.l("name")
                // A tool name is used only when its value is a String. Otherwise nothing runs and
                // generation repeats with the unchanged messages.
                val asString = if (nameElement != null && nameElement is r && nameElement.i().c is String) {
                    nameElement.j()
                } else {
                    null
                }
                val rawArguments: n_2? = parse?.l("arguments")
                if (asString != null) {
                    try {
                        // Missing or non-object arguments become an empty object, and only real
                        // objects go through normalization.
                        var arguments: q_2 = if (rawArguments != null && rawArguments is q_2) rawArguments.h() else q_2()
                        val lastUserMessage = (lock as List<ChefMessage>).lastOrNull { it.role == "user" }?.content
                        if (rawArguments != null && rawArguments is q_2) {
                            arguments = ToolCallNormalizer.normalize(asString, arguments, session.language, lastUserMessage)
                                .l("arguments").h()
                        }
                        range = session.tool!!.runTool(
                            asString,
                            arguments,
                            if (asString == "scale") session.library() else null,
                            lastUserMessage
                        )
                    } catch (_: Exception) {
                    }
                }
                if (asString != null && range != null) {
                    delegate = ToolUse(asString, rawArguments, range)
                    val request = payload as FilterTerm
                    val activity: ChatActivity = request.activity
                    if (activity.isCurrentRequest(request.key, request.requestId)) {
                        activity.updateNoticeText(
                            activity.getString(if (asString == "find_recipes") 2131820665 else 2131820666)
                        )
                    }
                }
                val toolResult = range
                // The raw tool call and its output are appended only when the output text is not
                // blank.
                val messages = if (toolResult != null && toolResult.text.isNotBlank()) {
                    (lock as List<ChefMessage>) + ChefMessage("assistant", text) + ChefMessage("tool", toolResult.text)
                } else {
                    lock as List<ChefMessage>
                }
                ChefEngine.generate(messages, session.language, this, false)
                return
            }
        }
        // The digit scan only decides whether the reply holds any digit. Meat replacement then
        // runs at most once, and only when valuePattern matches neither the reply nor the last
        // user message.
        var content = (lock as List<ChefMessage>).lastOrNull { msg -> msg.role == "user" }?.content ?: ""
        val stripReadMore = ReplyCleaner.stripReadMore(reply.text)
        var finalText = stripReadMore
        for (index in stripReadMore.indices) {
            if (!Character.isDigit(stripReadMore[index])) continue
            if (!ReplyCleaner.valuePattern.containsMatchIn(finalText + " " + content)) {
                val used = ReplyCleaner.meatCategoriesIn(finalText)
                val requested = ReplyCleaner.meatCategoriesIn(content).firstOrNull()
                finalText = ReplyCleaner.meatPattern.replace(finalText, MeatReplacement(finalText, used, requested))
            }
            break
        }
        val toolCall = delegate as ToolUse?
        val completeCall = payload as FilterTerm
        val completeSources = reply.sources
        val callSources = completeSources ?: sources
        // The transcript pair is built only for a tool result with non-empty text. It holds the
        // call wrapped in tool_call tags, then the result text.
        if (toolCall != null && toolCall.result.text.isNotEmpty()) {
            val name = toolCall.name
            val arguments: n_2 = if (JsonSupport.isPresent(toolCall.arguments)) toolCall.arguments!! else q_2()
            callArgs = listOf(
                "<tool_call>{\"name\":" +
                        JsonSupport.quote(name) +
                        ",\"arguments\":" + JsonSupport.stringify(arguments) + "}</tool_call>",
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
     * Listeners run on the default executor. Adding one to an already completed task flushes it at
     * once.
     */
    fun addCompleteListener(listener: CompleteListener) {
        val executor = TaskExecutors.DEFAULT
        val entry = ListenerEntry(executor, listener)
        (delegate as TaskListenerQueue).add(entry)
        flushListeners()
    }

    fun addOutcomeListener(listener: OutcomeListener) {
        val executor = TaskExecutors.DEFAULT
        val entry = ListenerEntry(executor, listener)
        (delegate as TaskListenerQueue).add(entry)
        flushListeners()
    }

    fun completeBody(responseDone: Boolean, requestDone: Boolean, e: IOException?): IOException? {
        val call = lock as G3.i
        if (e != null) {
            trackFailure(e)
        }
        return call.h(this, requestDone, responseDone, e)
    }

    fun build(): U0.c_2 {
        val intent = lock as Intent
        // The session extra is always present, holding a null binder when none was set.
        val hasExtra = intent.hasExtra("android.support.customtabs.extra.SESSION")
        if (!hasExtra) {
            val sessionBundle = Bundle()
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null)
            intent.putExtras(sessionBundle)
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", completed)
        intent.putExtras(Bundle())
        val extras = result as Bundle?
        if (extras != null) {
            intent.putExtras(extras)
        }
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 24) {
            // Accept-Language is added only when the language is non-empty and the caller's
            // headers do not already set it. Existing headers are kept.
            val language = N.d_2.b()
            if (!TextUtils.isEmpty(language)) {
                val headers = if (intent.hasExtra("com.android.browser.headers")) {
                    intent.getBundleExtra("com.android.browser.headers")!!
                } else {
                    Bundle()
                }
                if (!headers.containsKey("Accept-Language")) {
                    headers.putString("Accept-Language", language)
                    intent.putExtra("com.android.browser.headers", headers)
                }
            }
        }
        if (sdk >= 34) {
            // One ActivityOptions is created on first need and shared by the later steps. Below
            // API 34 with none set, the returned options bundle is null.
            if (delegate as ActivityOptions? == null) {
                delegate = ActivityOptions.makeBasic()
            }
            S.x_2.l(delegate as ActivityOptions)
        }
        if (sdk >= 36) {
            if (delegate as ActivityOptions? == null) {
                delegate = ActivityOptions.makeBasic()
            }
            // Background interaction is allowed unless the disable extra is true.
            val allowed = !intent.getBooleanExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION", false)
            T.e_2.e(delegate as ActivityOptions, allowed)
        }
        val options = delegate as ActivityOptions?
        return U0.c_2(intent, options?.toBundle())
    }

    fun getException(): Exception? {
        synchronized(lock) {
            return result as Exception?
        }
    }

    fun getResult(): Any? {
        return synchronized(lock) {
            // Throws while incomplete. A stored failure is rethrown wrapped in
            // TaskExecutionException rather than returning payload.
            Checks.checkState("Task is not yet complete", completed)
            val exception = result as Exception?
            if (exception != null) {
                throw TaskExecutionException(exception)
            }
            payload
        }
    }

    fun isSuccessful(): Boolean {
        synchronized(lock) {
            val done = completed
            var successful = false
            if (done && result as Exception? == null) {
                successful = true
            }
            return successful
        }
    }

    fun handleFailure(code: String) {
        val request = payload as FilterTerm
        val listener = request.listener
        val prompt = request.prompt
        val options = request.options
        val activity: ChatActivity = request.activity
        if (!activity.isCurrentRequest(request.key, request.requestId)) return
        // The active session is cleared before retrying or resending.
        activity.activeSession = null
        // A busy engine is retried after 250 ms while attempts is below 12. Any other code, or
        // running out of attempts, sends a fresh request.
        if (code == "busy") {
            val attempts = request.attempts
            if (attempts < 12) {
                // Retry shortly while the engine is still busy.
                activity.mainHandler.postDelayed(
                    RetryRequest(activity, request.requestId, request.key, options, prompt, listener, attempts),
                    250
                )
                return
            }
        }
        activity.sendRequest(request.requestId, request.key, options, prompt, listener)
    }

    fun readResponse(expectContinue: Boolean): C3.C_2? {
        try {
            val builder = (delegate as H3.e_2).g(expectContinue)
            if (builder != null) {
                // The builder gets this exchange attached before it is returned.
                builder.m = this
                return builder
            }
            return builder
        } catch (e: IOException) {
            trackFailure(e)
            throw e
        }
    }

    /**
     * Marks the exchange done and reports the failure to the finder before updating the connection
     * under its own monitor.
     */
    fun trackFailure(e: IOException) {
        completed = true
        (payload as G3.e_2).c(e)
        val connection = (delegate as H3.e_2).h()
        val call = lock as G3.i
        synchronized(connection) {
            if (e is J3.B_2) {
                if (e.c == 8) {
                    // For this code the connection is marked and its counter raised only from the
                    // second such failure on.
                    if (++connection.n > 1) {
                        connection.j = true
                        connection.l++
                    }
                } else if (e.c != 9 || !call.o) {
                    connection.j = true
                    connection.l++
                }
            } else if (connection.g == null || e is J3.a_2) {
                connection.j = true
                // The route failure is recorded and the counter raised only while m is zero.
                if (connection.m == 0) {
                    G3.k_2.d(call.c, connection.b, e)
                    connection.l++
                }
            }
        }
    }

    /**
     * The unsynchronized check is a fast path. The state is re-read under lock before the message
     * is built.
     */
    fun checkNotComplete() {
        if (completed) {
            val isComplete: Boolean
            synchronized(lock) {
                isComplete = completed
            }
            val error: IllegalStateException = if (isComplete) {
                val exception = getException()
                val outcome = if (exception == null) {
                    if (isSuccessful()) "result " + getResult() else "unknown issue"
                } else {
                    "failure"
                }
                DuplicateCompletionException("Complete with: " + outcome, exception)
            } else {
                IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.")
            }
            throw error
        }
    }

    /**
     * Listeners run only after completion, outside the lock, so a listener that reads task state
     * cannot deadlock here.
     */
    fun flushListeners() {
        synchronized(lock) {
            if (!completed) {
                return
            }
        }
        (delegate as TaskListenerQueue).flush(this)
    }
}
