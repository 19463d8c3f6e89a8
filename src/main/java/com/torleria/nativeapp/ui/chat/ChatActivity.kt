/*
 * Runs the chef chat screen. sendMessage adds the user's bubble and a placeholder, then hands the
 * turn to a background coroutine. The turn carries a request id and key; the later steps carry
 * them too, so isCurrentRequest can drop work a newer send has replaced. dispatchRequest picks the
 * on-device model when it is ready, waits through awaitEngine while it is busy, and otherwise
 * falls back to sendRequest. addReply puts the reply in place of the placeholder and unlocks
 * sending. messages is the transcript, and its indices double as adapter positions.
 */
package com.torleria.nativeapp.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.assistant.BusyState
import app.assistant.ChatSession
import app.assistant.ChefEngine
import app.assistant.ChefMessage
import app.assistant.ParsedRecipe
import app.assistant.Ready
import app.assistant.Source
import app.assistant.ToolRunner
import app.assistant.Turn
import app.chat.ChatResponseHandler
import app.chat3.ChatActions
import app.chat3.ChatClickListener
import app.chat3.ChatMessage
import app.chat3.ChatReplyCoroutine
import app.chat3.ChatScrollTask
import app.chat3.ChatSendCoroutine
import app.chat3.ChatStateProvider
import app.chat3.CourseSpec
import app.chat3.EngineWarmupCoroutine
import app.chat3.MessageAdapter
import app.chat3.PlanLock
import app.chat3.RestoreChatCoroutine
import app.chat3.Starter
import app.chat3.StreamStateListener
import app.chat3.TurnRender
import app.chat3.loadChefTools
import app.chat3.showLoginNudge
import app.chatevent.ChatEvent
import app.conversation.FilterTerm
import app.dashboard.ActionClickListener
import app.pizza.json.RegexFinder
import app.recipe.ChatMode
import app.recipe.ContextRecipe
import app.recipe.IngredientParser
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.LocalIdentityScope
import com.torleria.nativeapp.data.LocalStore
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivityChatBinding
import com.torleria.nativeapp.databinding.ItemStarterBinding
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.BrainReply
import com.torleria.nativeapp.ml.modes.ChatModeLane
import com.torleria.nativeapp.ml.modes.ChatModeLane.LanePlan
import com.torleria.nativeapp.ui.showQuotaDialog
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The chef chat. A message goes to the brain first; what it does not handle goes to the on-device
 * model when it is loaded, else to the keyword responder. The mode chips send it through the mode
 * lane instead. The transcript is kept per account.
 */
class ChatActivity : AppCompatActivity() {
    lateinit var binding: ActivityChatBinding
    val app: MrcApp get() = application as MrcApp
    /**
     * Holds the placeholder bubble too while a turn is in flight; saveChat and the turn history
     * leave it out by identity.
     */
    val messages = ArrayList<ChatMessage>()
    lateinit var adapter: MessageAdapter
    /**
     * Null when no identity scope was resolved; saveChat then stores nothing.
     */
    var store: LocalStore? = null
    var userScope: String? = null
    var chatMode = ChatMode.CHEF
    /**
     * Set in sendMessage and cleared in addReply; while it is true, further sends are dropped.
     */
    var sending = false

    /** The placeholder bubble of the turn in flight; the streamed text goes into it. */
    var noticeMessage: ChatMessage? = null

    /** The reply language of the conversation so far. */
    var replyLanguage: String? = null
    /**
     * Null until it is set from outside this class; dispatchRequest makes a session with tools
     * only when it is present.
     */
    var toolRunner: ToolRunner? = null
    /**
     * Set when a model turn starts and cleared when its reply is added.
     */
    var activeSession: ChatSession? = null

    /** Streamed text not shown yet, the sources streamed with it, and its language. */
    var pendingText: String? = null
    var pendingSources: List<Source>? = null
    var pendingLanguage = "en"
    /**
     * Runs the engine wait timeout on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val scrollRunnable = ChatScrollTask(this, 2)
    var progressDialog: AlertDialog? = null

    /** What the plan allows (plan days); the free plan when bootstrap gave none. */
    lateinit var featureUnlock: ChatApi.Features
    /**
     * True from startVoiceInput until a result, an error or stopVoiceInput.
     */
    var listening = false
    /**
     * Created on first voice input, reused after that, and destroyed with the activity.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * Registered as a field so it exists before the activity starts. A denied permission does
     * nothing.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startVoiceInput()
    }
    /**
     * Raised on each send; only the newest id passes isCurrentRequest.
     */
    private var requestId = 0
    private var requestKey: String? = null
    /**
     * Added to the engine's listeners in onCreate and removed in onDestroy.
     */
    private val engineStatus = ChatActions(this, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // May be null, in which case there is no store, and startup warms the engine instead of
        // restoring a transcript.
        userScope = LocalIdentityScope.resolve(SessionManager(this), app.getApiClient().cookieJar)
        store = userScope?.let { LocalStore(this, it) }
        featureUnlock = app.getChatApi().lastFeatures ?: ChatApi.Features.FREE
        adapter = ChatStateProvider(this, 2).invoke() as MessageAdapter
        // Stacking from the end keeps a short transcript at the bottom, next to the composer.
        binding.messagesList.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.messagesList.adapter = adapter
        binding.toolbar.setNavigationOnClickListener(ChatClickListener(this, 0))
        binding.sendButton.setOnClickListener(ChatClickListener(this, 1))
        binding.micButton.setOnClickListener(ChatClickListener(this, 2))
        binding.statusText.setOnClickListener(ChatClickListener(this, 3))
        for ((chip, mode) in modeChips()) chip.setOnClickListener(ActionClickListener(5, this, mode))
        for (starter in STARTERS) addStarter(starter)
        // A prompt passed in the intent only pre-fills the composer; it is not sent.
        intent.getStringExtra("prompt")?.let { binding.composer.setText(it) }
        setMode(ChatMode.CHEF, userTapped = false)
        updateEmptyState()

        // The listener list is shared with awaitEngine and onDestroy, so each change holds its
        // lock. Calling the listener once with the current state shows the status before any
        // change arrives.
        synchronized(ChefEngine.listeners) { ChefEngine.listeners.add(engineStatus) }
        engineStatus.invoke(ChefEngine.state)
        ChefEngine.preload(this, languageCode())
        val scope = userScope
        lifecycleScope.launch(Dispatchers.IO) {
            // The transcript is restored, or the engine warmed up, before the tools are loaded.
            if (scope != null) RestoreChatCoroutine(this@ChatActivity, scope) else EngineWarmupCoroutine(this@ChatActivity)
            loadChefTools(this@ChatActivity)
        }

        val prefs = getSharedPreferences("login_nudge", MODE_PRIVATE)
        // Counted on each onCreate, so recreating the activity also raises the count.
        val launches = prefs.getInt("launch_count", 0) + 1
        prefs.edit().putInt("launch_count", launches).apply()
        val askCount = getSharedPreferences("mrc_reminders", MODE_PRIVATE).getInt("ask_count", 0)
        lifecycleScope.launch {
            showLoginNudge(userScope == LocalIdentityScope.GUEST, launches, { ChatStateProvider(this@ChatActivity, 0).invoke() == true }, askCount)
        }
    }

    override fun onDestroy() {
        // Removing the listener keeps the shared list from holding this destroyed activity.
        synchronized(ChefEngine.listeners) { ChefEngine.listeners.remove(engineStatus) }
        recognizer?.destroy()
        super.onDestroy()
    }

    private fun addStarter(starter: Starter) {
        val item = ItemStarterBinding.inflate(layoutInflater, binding.starters, true)
        item.starterTitle.setText(starter.title)
        item.starterTitle.setTextColor(starter.family.deep)
        item.starterLine.setText(starter.line)
        // With no catalog loaded or no match, the plate gets null.
        item.starterPlate.setRecipe(app.getKitchenCatalog()?.filter(starter.plateQuery)?.firstOrNull())
        item.root.setOnClickListener(ActionClickListener(4, this, starter))
    }

    private fun modeChips() = listOf(
        binding.chipChef to ChatMode.CHEF, binding.chipPortion to ChatMode.PORTION,
        binding.chipSwap to ChatMode.SWAP, binding.chipFix to ChatMode.FIX,
    )

    fun setMode(mode: ChatMode, userTapped: Boolean) {
        chatMode = mode
        for ((chip, m) in modeChips()) chip.isSelected = m == mode
        // CHEF has no entry in the hint map, so its hint is hidden.
        val hint = MODE_HINTS[mode]
        binding.modeHint.visibility = if (hint == null) View.GONE else View.VISIBLE
        if (hint != null) binding.modeHint.setText(hint)
        // Only a tap by the user moves focus to the composer.
        if (userTapped) binding.composer.requestFocus()
    }

    /** Sends [prompt], or the composer's text when it is null; blank text and a second send are dropped. */
    fun sendMessage(prompt: String?) {
        val text = (prompt ?: binding.composer.text?.toString().orEmpty()).trim()
        if (text.isEmpty() || sending) return
        // The free chats the last bootstrap counted are used up: the quota dialog instead of a send.
        app.getChatApi().lastQuota?.takeIf { !it.unlimited && it.remaining <= 0 }?.let { return showQuotaDialog(this, it, false) }
        if (prompt == null) binding.composer.setText("")
        // History and turns are taken before the new message is added, so neither contains it.
        val history = ArrayList(messages.mapNotNull { it.brain })
        // Keeps the last MAX_TURNS bubbles, user and assistant alike; with 10 bubbles, the last 6
        // go. A bubble's said text is used over its shown text.
        val turns = ArrayList(messages.filter { it !== noticeMessage }.takeLast(MAX_TURNS)
            .map { ChefMessage(if (it.isUser) "user" else "assistant", it.said ?: it.text) })
        // Servings of 0 or less become null, and ingredient lines that do not parse are dropped;
        // with no recipe, an empty context is used.
        val recipe = ChatStateProvider(this, 1).invoke() as ParsedRecipe?
        val profile = recipe?.let { p ->
            ContextRecipe(p.title, p.servings.toInt().takeIf { it > 0 }, p.ingredients.mapNotNull { IngredientParser.parseBulletIngredient(it.line) })
        } ?: ContextRecipe()
        adapter.addMessage(ChatMessage(true, text))
        saveChat()
        sending = true
        // A second send gets id 2, so late work from id 1 no longer counts as current.
        val id = ++requestId
        requestKey = text
        showNotice(getString(R.string.chef_thinking))
        updateEmptyState()
        // Mode and language are fixed now, so a chip tap during the wait does not change this
        // turn.
        val mode = chatMode
        val language = currentLanguage()
        lifecycleScope.launch(Dispatchers.IO) {
            ChatSendCoroutine(this@ChatActivity, text, language, replyLanguage, null, mode, profile, history, turns, MAX_TURNS, id, text).invokeSuspend()
        }
    }

    /** True while [key] sent as [id] is the message the screen waits for. */
    fun isCurrentRequest(key: String, id: Int): Boolean = !isFinishing && id == requestId && key == requestKey

    /** Shows the turn's reply in place of its placeholder and stores the chat. */
    fun addReply(render: TurnRender, mode: ChatMode, text: String) {
        // The placeholder goes first, so the reply takes its place at the end of the list.
        removeNotice()
        adapter.addMessage(render.message)
        saveChat()
        sending = false
        activeSession = null
        // A mode turn that is done hands back to the chef; one that asks for more input keeps its mode.
        if (render.settle && mode != ChatMode.CHEF) setMode(ChatMode.CHEF, userTapped = false)
        // A turn that asks for more input can put the user's text back in the composer.
        if (render.restoreComposer) binding.composer.setText(text)
        updateEmptyState()
        // Posted, so the scroll runs after the list has laid out the new bubble.
        binding.messagesList.post(ChatScrollTask(this, 0))
    }

    /** Answers a message the brain passed on: through the model when it is loaded, else the keyword responder. */
    fun dispatchRequest(id: Int, key: String, mode: ChatMode, text: String, event: ChatEvent.Dispatch, attempts: Int) {
        // A brain reply counts as handled and never goes to the model.
        val handled = event.brainResult?.reply != null
        if (!handled && ChefEngine.state is BusyState) {
            awaitEngine { ready ->
                if (isCurrentRequest(key, id)) {
                    // After the wait, a ready engine runs this method again; a timeout or failure
                    // gives the local reply.
                    if (ready) dispatchRequest(id, key, mode, text, event, attempts) else sendRequest(id, key, event, text, mode)
                }
            }
            return
        }
        // A brain reply, or a model that is neither loading nor ready, gets the local reply.
        if (handled || ChefEngine.state !is Ready) {
            sendRequest(id, key, event, text, mode)
            return
        }
        val language = replyLanguage ?: "en"
        val tools = toolRunner
        val session = if (tools != null) ChatSession(language, tools, ChatStateProvider(this, 1)) else ChatSession()
        activeSession = session
        pendingLanguage = language
        // The rewritten query is used over the typed text, and any model context follows after a
        // blank line: "make it spicy" and "Context" become "make it spicy\n\nContext".
        val turns = event.turns + ChefMessage("user", (event.resolvedQuery ?: text) + (event.modelContext?.let { "\n\n" + it } ?: ""))
        ChefEngine.generate(turns, language, ChatResponseHandler(session, turns, FilterTerm(this, key, id, StringBuilder(), mode, text, event, attempts)), true)
    }

    /** The local reply: the brain's, or the keyword responder's. */
    fun sendRequest(id: Int, key: String, event: ChatEvent.Dispatch, query: String, mode: ChatMode) {
        lifecycleScope.launch(Dispatchers.IO) { ChatReplyCoroutine(event, this@ChatActivity, query, id, key, mode) }
    }

    /** Waits for the loading model to come up or fail, at most [ENGINE_WAIT_MS]. */
    fun awaitEngine(callback: CourseSpec) {
        // The timeout sets settled before calling back, so it calls back at most once, and only
        // when settled is still unset.
        val settled = Ref.BooleanRef()
        val remove = Ref.ObjectRef<Runnable>()
        val timeout = Runnable {
            if (!settled.element) {
                settled.element = true
                remove.element.run()
                callback(false)
            }
        }
        val listener = StreamStateListener(settled, this, timeout, callback, remove)
        // Built after the listener exists, since it must remove that same object.
        remove.element = Runnable { synchronized(ChefEngine.listeners) { ChefEngine.listeners.remove(listener) } }
        synchronized(ChefEngine.listeners) { ChefEngine.listeners.add(listener) }
        // The listener is added before the timeout is posted and then called with the current
        // state, so an engine that has already settled answers at once.
        mainHandler.postDelayed(timeout, ENGINE_WAIT_MS)
        listener.invoke(ChefEngine.state)
    }

    fun renderBrainReply(reply: BrainReply): ChatMessage {
        // A plan longer than the plan allows shows its first days; the rest stay locked.
        val days = featureUnlock.planDays
        // A 7-day plan with 3 allowed days shows days 1 to 3 and locks 4 of 7. Replies that are
        // not plans are never locked.
        val lock = if (reply.kind == "plan" && reply.deck.size > days) PlanLock(reply.deck.size - days, reply.deck.size) else null
        return ChatMessage(
            false, reply.text, deck = if (lock != null) reply.deck.take(days) else reply.deck,
            followups = reply.followups, understood = reply.understood, brain = reply.meta,
            source = "brain", said = app.getChefBrain()?.historyText(reply), planLock = lock,
        )
    }

    fun showNotice(text: String) {
        // Only one placeholder exists at a time.
        removeNotice()
        val notice = createNotice(text)
        noticeMessage = notice
        adapter.addMessage(notice)
        binding.messagesList.post(ChatScrollTask(this, 0))
    }

    fun updateNoticeText(text: String) {
        val notice = noticeMessage ?: return
        val index = messages.indexOfFirst { it === notice }
        if (index < 0) return
        // Messages are replaced, not changed, so noticeMessage must point at the new copy for
        // later identity lookups to find it.
        val updated = notice.copy(text = text)
        messages[index] = updated
        noticeMessage = updated
        adapter.notifyItemChanged(index)
    }

    fun removeNotice() {
        val notice = noticeMessage ?: return
        // Cleared before the lookup; if the bubble is no longer in the list, only the reference
        // goes.
        noticeMessage = null
        val index = messages.indexOfFirst { it === notice }
        if (index >= 0) {
            messages.removeAt(index)
            adapter.notifyItemRemoved(index)
        }
    }

    fun updateEmptyState() {
        val empty = messages.isEmpty()
        binding.welcomePanel.visibility = if (empty) View.VISIBLE else View.GONE
        binding.messagesList.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun saveChat() {
        // Each recipe is stored by slug, else by id; a recipe with neither is dropped.
        store?.saveChat(messages.filter { it !== noticeMessage }.map { m ->
            LocalStore.StoredMessage(m.isUser, m.text, m.recipes.mapNotNull { it.slug ?: it.id }, ChatPayload.encode(m))
        })
    }

    fun openLink(url: String) {
        // When no app can open the link, nothing happens.
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    fun currentLanguage(): String =
        AppCompatDelegate.getApplicationLocales().toLanguageTags().substringBefore(',').ifEmpty { Locale.getDefault().toLanguageTag() }

    fun languageCode(): String = RegexFinder.languageCode(currentLanguage())

    /** Back to typing. */
    fun settle() {
        binding.composer.requestFocus()
    }

    /**
     * Does the same as settle.
     */
    fun suppressReminderAndWait() = settle()

    fun startVoiceInput() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) return
        // The listener is attached once, when the recognizer is created.
        val r = recognizer ?: SpeechRecognizer.createSpeechRecognizer(this).also { recognizer = it; it.setRecognitionListener(voiceListener) }
        listening = true
        // No language extra is set, so the recognizer uses its default language.
        r.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
    }

    fun stopVoiceInput() {
        listening = false
        recognizer?.stopListening()
    }

    private val voiceListener = object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            listening = false
            // The top result replaces the composer text; it is not sent.
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let { binding.composer.setText(it) }
        }
        override fun onError(error: Int) { listening = false }
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    companion object {
        /**
         * Counted in messages, not in user and assistant pairs.
         */
        private const val MAX_TURNS = 6
        /**
         * Twenty seconds.
         */
        private const val ENGINE_WAIT_MS = 20_000L

        private val MODE_HINTS = mapOf(
            ChatMode.PORTION to R.string.chat_mode_hint_portion,
            ChatMode.SWAP to R.string.chat_mode_hint_swap,
            ChatMode.FIX to R.string.chat_mode_hint_fix,
        )

        private val STARTERS = listOf(
            Starter(R.string.chat_starter_tonight, R.string.chat_starter_tonight_line, R.string.chat_starter_tonight_prompt, "chicken", EnamelFamily.SAFFRON),
            Starter(R.string.chat_starter_pantry, R.string.chat_starter_pantry_line, R.string.chat_starter_pantry_prompt, "eggs", EnamelFamily.LEAF),
            Starter(R.string.chat_starter_plan, R.string.chat_starter_plan_line, R.string.chat_starter_plan_prompt, "soup", EnamelFamily.TOMATO),
        )

        fun createNotice(text: String) = ChatMessage(false, text)

        /** A mode turn: the lane answers it locally or hands it on with the recipe as context. */
        fun planReply(activity: ChatActivity, mode: ChatMode, message: String, profile: ContextRecipe, options: Turn): ChatEvent {
            val lane = ChatModeLane(activity.app.corpus.subDbSync())
            // A recipe without ingredients counts as no recipe for the lane.
            val recipe = profile.takeIf { it.ingredients.isNotEmpty() }
            val plan = when (mode) {
                ChatMode.PORTION -> lane.planPortion(message, recipe)
                ChatMode.SWAP -> lane.planSwap(message, recipe)
                else -> lane.planFix(message, recipe?.title)
            }
            // A local answer ends the mode unless the plan keeps it. An escalation carries no
            // brain result, only the plan's context JSON.
            return when (plan) {
                is LanePlan.Local -> ChatEvent.Reply(TurnRender(
                    ChatMessage(false, plan.text, tag = if (plan.showLocalTag) activity.getString(R.string.chat_tag_local) else null, source = "lane", isEngine = true),
                    settle = !plan.keepMode,
                ))
                is LanePlan.Escalate -> ChatEvent.Dispatch(null, null, false, emptyList(), plan.contextJson)
            }
        }

        /**
         * A chef turn: the brain answers it, or passes it on. A message in a language the brain
         * does not read skips it, unless the language was confirmed.
         */
        fun resolveFollowUp(activity: ChatActivity, message: String, history: ArrayList<*>, turns: ArrayList<*>, confirmed: Boolean, options: Turn, maxItems: Int): ChatEvent {
            // A foreign message that is not confirmed skips the brain; the skip flag goes into the
            // dispatch.
            val skip = options.foreign && !confirmed
            // The brain sees only the last maxItems brain entries of the history; it answers null
            // when it is not loaded.
            val result = if (skip) null else activity.app.getChefBrain()?.answer(message, history.filterIsInstance<BrainMeta>().takeLast(maxItems))
            return ChatEvent.Dispatch(result, result?.rewrite, skip, turns.filterIsInstance<ChefMessage>())
        }

        /** Other names of an ingredient for the swap tool: "flour" for "all-purpose flour". */
        fun loadSubAliases(activity: ChatActivity): Map<String, String> =
            activity.app.corpus.subDbSync().keys.filter { ' ' in it }.associateBy { it.substringAfterLast(' ') }
    }
}
