/*
 * Runs an on-device chat model and keeps its state in one singleton. load reads and checks a JSON
 * release manifest from the assets, memory-maps the model, creates the native engine, loads the
 * tokenizer and builds the logit bias arrays, then calls setLanguage to load a library and encode
 * the system prompt. generate hands a reply job to a single worker thread. streamReply checks and
 * trims the conversation, may run a recall pass and a library search, may decode a tool call, and
 * builds the prompt. finishReply then samples tokens under citation masks and streams the text to
 * the callback. The order is load, then setLanguage, then replies; they share the busy and stop
 * flags, the caches and the scratch arrays.
 */
package app.assistant

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.callbacks.PendingRunnable
import app.dispatch.DispatchRunnable
import app.illustration.NamedThreadFactory
import app.json.doubleField
import app.json.intField
import app.json.stringField
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.torleria.nativeapp.ml.chef.RoyalChefNative
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

object RuntimeState {

  /**
   * Holds the startup manifest, tokenizer, and (once initialised)
   * engine, library and scratch arrays used during generation.
   */
  var manifest: ChefRelease? = null
  /**
   * The native engine, assigned by load only after every manifest, file and tokenizer check has
   * passed.
   */
  var session: ChefEngine2? = null
  var tokenizer: Tokenizer? = null
  /**
   * Set to null at the start of each language switch and assigned again only when setLanguage
   * completes, so streamReply reports not-ready while no complete library is present.
   */
  var library: LibraryFile? = null

  /** Keeps the mapped model file referenced. */
  private var model: ByteBuffer? = null
  /**
   * The marker token ids are filled in by load through specialToken, and stay 0 until load reaches
   * them.
   */
  var imStartToken = 0
  var imEndToken = 0
  var endOfTextToken = 0
  var toolCallToken = 0
  var toolCallEndToken = 0
  val errorCodes = setOf(
    "manifest", "prompt", "memory", "files", "engine-init", "engine-eval",
    "tokenizer", "context", "conversation", "not-ready", "busy",
    "library", "language", "unsupported"
  )

  /** Set on request to stop evaluation and sampling. */
  @Volatile var stopRequested = false

  /** Set while a reply is running, so overlapping requests are refused. */
  @Volatile var busy = false

  /** Dispatches state changes to the main thread and executes background jobs on a single worker thread. */
  val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Only one thread runs the load and reply jobs, so native engine calls from these jobs run one
   * at a time.
   */
  val worker = Executors.newSingleThreadExecutor(NamedThreadFactory(1))

  /** Cryptographically secure RNG for sampling seeds. */
  val random = SecureRandom()

  /**
   * Written through setState; preload reads it to skip a load that is already running or finished.
   */
  @JvmField @Volatile var state: EngineState = IdleState
  /**
   * Guarded by synchronizing on the list itself, as setState does when it takes its snapshot.
   */
  val listeners = mutableListOf<EngineListener>()
  var appContext: Context? = null
  /**
   * Empty until setLanguage succeeds; setLanguage compares against it to skip reloading the same
   * library.
   */
  var language = ""
  /**
   * Tokens of "\n", appended after every end-of-turn marker in encodeSegment and in streamReply.
   */
  var stopTokens: IntArray = intArrayOf()
  /**
   * Control-token ids that load gives a bias of -1e9 so they are never sampled; setLanguage also
   * leaves them out of the citation vocabulary.
   */
  var specialTokenIds = HashSet<Int>()
  /**
   * Copy of the engine bias after the bans. Every decoding loop restores it in a finally block.
   */
  var baseLogits = FloatArray(0)
  /**
   * baseLogits with both tool-call tokens also banned, used as the base for normal replies.
   */
  var noToolLogits = FloatArray(0)
  /**
   * scratchLogits receives logits plus the citation mask for each step, and scratchLogitsCopy
   * receives the mask itself. Both are sized to the vocabulary by load and reused on each sampled
   * token.
   */
  var scratchLogits = FloatArray(0)
  var scratchLogitsCopy = FloatArray(0)
  /**
   * The encoded system segment; encodeMessages starts every prompt with it.
   */
  var systemPromptTokens = intArrayOf()

  /**
   * Caches the token ids of generated assistant texts keyed by that text,
   * and the recall results keyed by user text.
   */
  val promptCache = LinkedHashMap<String, IntArray>()
  /**
   * Both maps keep insertion order, so removing keys.first() evicts the oldest entry. promptCache
   * is capped at 64 entries and recallCache at 128.
   */
  val recallCache = LinkedHashMap<String, ModelConfig>()

  /**
   * Used only to count words when deciding whether a message is a short follow-up.
   */
  val whitespacePattern = Regex("\\s+")

  /**
   * Opens the model's turn: the im_start token followed by the tokens of "assistant\n".
   */
  fun assistantPrefixTokens(): IntArray = intArrayOf(imStartToken) + encode("assistant\n")

  /**
   * Throws if load has not set the tokenizer yet.
   */
  fun encode(text: String): IntArray = tokenizer!!.encode(text)

  /** Evaluates [ids] from [from] on in chunks of 64 tokens, stopping early on request. */
  fun prefill(ids: IntArray, from: Int) {
    // Example: 150 ids from 10 are evaluated as [10,74), [74,138) and [138,150). The stop flag is
    // checked only between chunks.
    var start = from
    while (start < ids.size && !stopRequested) {
      val end = start + 64
      session!!.evalTokens(ids, start, min(ids.size, end))
      start = end
    }
  }

  /** Starts a reply on the worker thread, or reports busy if one is already running. */
  fun generate(
    messages: List<ChefMessage>,
    language: String,
    callback: EvalCallback,
    allowTools: Boolean,
  ) {
    // A request that arrives while busy goes to the main thread through PendingRunnable and never
    // reaches the worker.
    if (busy) {
      mainHandler.post(PendingRunnable(2, callback))
      return
    }
    
    busy = true
    // Cleared here so a stop left over from an earlier reply does not end this one at once.
    stopRequested = false
    val wrapped = MainThreadCallback(callback)
    
    // The worker job gets the wrapped callback, not the caller's.
    worker.execute(EvalTask(language, messages, allowTools, wrapped))
  }

  /** Validates the release manifest, then maps the model and loads the tokenizer and the library for [language]. */
  fun load(context: Context, language: String): LoadInfo {
    // The start time is used to report the load time in seconds in LoadInfo.
    val started = SystemClock.elapsedRealtime()
    val assets = context.assets
    val manifestText = assets.open("royal-chef/release.json").use { stream ->
      String(stream.readBytes(), Charsets.UTF_8)
    }
    // Both a parse exception and a null result become the "manifest" error.
    val json = try {
      Gson().fromJson(manifestText, JsonObject::class.java)
    } catch (e: Exception) {
      null
    } ?: throw EngineNotReadyException("manifest")
    val schema = intField(json, "schema")
    // Only schema 1 is accepted.
    if (schema == null || schema != 1) {
      throw EngineNotReadyException("manifest")
    }
    // The id must be a fixed prefix followed by a lowercase letter or digit and up to 40 more
    // lowercase letters, digits, dots or hyphens.
    val id = stringField(json, "id")
      ?.takeIf { Pattern.compile("^royal-chef-[a-z0-9][a-z0-9.-]{0,40}$").matcher(it).matches() }
      ?: throw EngineNotReadyException("manifest")
    // Three dot-separated digit groups, such as "1.2.3".
    val version = stringField(json, "version")
      ?.takeIf { Pattern.compile("^\\d+\\.\\d+\\.\\d+$").matcher(it).matches() }
      ?: throw EngineNotReadyException("manifest")
    // Non-primitive entries are dropped. The remaining list must equal ChefRelease.LANGUAGES in
    // both content and order.
    val languages = (json.get("languages") as? JsonArray)
      ?.mapNotNull { (it as? JsonPrimitive)?.asString }
    if (languages == null || languages != ChefRelease.LANGUAGES) {
      throw EngineNotReadyException("manifest")
    }
    val promptHashes = json.getAsJsonObject("systemPromptSha256")
      ?: throw EngineNotReadyException("prompt")
    // Every supported language needs a hash that matches SHA256_PATTERN; the first one missing
    // throws "prompt".
    val promptSha256 = ChefRelease.LANGUAGES.associateWith { lang ->
      stringField(promptHashes, lang)?.takeIf { ChefRelease.SHA256_PATTERN.matches(it) }
        ?: throw EngineNotReadyException("prompt")
    }
    val modelJson = json.getAsJsonObject("model") ?: throw EngineNotReadyException("files")
    val modelFile = stringField(modelJson, "file")
      ?.takeIf { ChefRelease.FILE_NAME_PATTERN.matches(it) }
      ?: throw EngineNotReadyException("files")
    // The size is read as a double and must be whole: 1000.0 becomes 1000, 1000.5 is rejected. It
    // must then lie in 1..419430400.
    val modelBytes = doubleField(modelJson, "bytes")
      ?.takeIf { it == floor(it) }
      ?.toLong()
      ?.takeIf { it in 1L..419_430_400L }
      ?: throw EngineNotReadyException("files")
    val tokenizerFile = json.getAsJsonObject("tokenizer")
      ?.let { stringField(it, "file") }
      ?.takeIf { ChefRelease.FILE_NAME_PATTERN.matches(it) }
      ?: throw EngineNotReadyException("files")
    val librariesJson = json.getAsJsonObject("libraries") ?: throw EngineNotReadyException("files")
    // Each supported language needs a library entry with a valid file name, a byte size in
    // 1..268435456 and an entry count in 1..1000000.
    val libraries = ChefRelease.LANGUAGES.associateWith { lang ->
      val entry = librariesJson.getAsJsonObject(lang) ?: throw EngineNotReadyException("files")
      val file = stringField(entry, "file")
        ?.takeIf { ChefRelease.FILE_NAME_PATTERN.matches(it) }
        ?: throw EngineNotReadyException("files")
      val bytes = intField(entry, "bytes")?.takeIf { it in 1..268_435_456 }
        ?: throw EngineNotReadyException("files")
      val entries = intField(entry, "entries")?.takeIf { it in 1..1_000_000 }
        ?: throw EngineNotReadyException("files")
      Library(file, bytes, entries)
    }
    val copyBias = doubleField(json, "copyBias")?.takeIf { it in 0.0..5.0 }
      ?: throw EngineNotReadyException("files")
    // Context and sampling values that are out of range throw "limits", not "files".
    val contextLength = intField(json, "context")?.takeIf { it in 512..8192 }
      ?: throw EngineNotReadyException("limits")
    val maxNewTokens = intField(json, "maxNewTokens")?.takeIf { it in 16..2048 }
      ?: throw EngineNotReadyException("limits")
    val samplingJson = json.getAsJsonObject("sampling") ?: throw EngineNotReadyException("limits")
    val temperature = doubleField(samplingJson, "temperature")?.takeIf { it in 0.0..2.0 }?.toFloat()
      ?: throw EngineNotReadyException("limits")
    val topK = intField(samplingJson, "topK")?.takeIf { it in 0..256 }
      ?: throw EngineNotReadyException("limits")
    val topP = doubleField(samplingJson, "topP")?.takeIf { it in 0.0..1.0 }?.toFloat()
      ?: throw EngineNotReadyException("limits")
    val minP = doubleField(samplingJson, "minP")?.takeIf { it in 0.0..1.0 }?.toFloat()
      ?: throw EngineNotReadyException("limits")
    val repetitionPenalty = doubleField(samplingJson, "repetitionPenalty")?.takeIf { it in 1.0..2.0 }?.toFloat()
      ?: throw EngineNotReadyException("limits")
    val repetitionWindow = intField(samplingJson, "repetitionWindow")?.takeIf { it in 0..1024 }
      ?: throw EngineNotReadyException("limits")
    val sampling = SamplingConfig(temperature, topK, topP, minP, repetitionPenalty, repetitionWindow)
    // Built only after every field has passed its check; nothing above has touched the engine yet.
    val release = ChefRelease(
      id, version, languages, promptSha256, modelFile, modelBytes, tokenizerFile, libraries,
      copyBias.toFloat(), contextLength, maxNewTokens, sampling,
    )

    // Every bundled system prompt must match the hash recorded in the manifest
    for (lang in languages) {
      val prompt = Prompts.SYSTEM_PROMPTS[lang] ?: throw EngineNotReadyException("prompt")
      // Hashes the UTF-8 bytes of the bundled prompt; %02x gives two lowercase hex digits per
      // byte, negative bytes included, to compare with the manifest string.
      val digest = MessageDigest.getInstance("SHA-256").digest(prompt.toByteArray(Charsets.UTF_8))
      val hex = digest.joinToString("") { "%02x".format(it) }
      if (hex != release.promptSha256[lang]) {
        throw EngineNotReadyException("prompt")
      }
    }

    val buffer = try {
      // openFd works only for assets stored uncompressed; its IOException becomes the "files"
      // error below.
      assets.openFd("royal-chef/" + release.modelFile).use { descriptor ->
        if (descriptor.length != release.modelBytes) {
          throw EngineNotReadyException("files")
        }
        // Maps only this asset's slice of the package file, starting at startOffset. The mapping
        // stays valid after the channel is closed.
        FileInputStream(descriptor.fileDescriptor).channel.use { channel ->
          channel.map(FileChannel.MapMode.READ_ONLY, descriptor.startOffset, descriptor.length)
        }
      }
    } catch (e: EngineNotReadyException) {
      // Rethrown as is so the size-check error keeps its code and is not treated as an
      // IOException.
      throw e
    } catch (e: IOException) {
      throw EngineNotReadyException("files")
    }
    // Keeps the mapped buffer reachable for as long as the engine uses it.
    model = buffer

    // Devices with at most 4 GiB of memory get a context of at most 2048 tokens
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val info = ActivityManager.MemoryInfo()
    manager.getMemoryInfo(info)
    val totalMem = info.totalMem
    // A total of 0 (unknown) is not in the range, so such a device counts as low on memory only
    // when isLowRamDevice is true.
    val lowMemory = totalMem in 1L..4_294_967_296L || manager.isLowRamDevice
    // Example: a manifest context of 4096 becomes 2048 on a low-memory device, while 1024 stays
    // 1024.
    val contextSize = min(release.context, if (lowMemory) 2048 else release.context)
    // The engine is created once per process. A later load reuses the existing instance, skips the
    // checks below and ignores the new contextSize.
    val engine = synchronized(ChefEngine2) {
      ChefEngine2.instance ?: run {
        if (!RoyalChefNative.INSTANCE.supported) {
          throw EngineNotReadyException("unsupported")
        }
        if (!buffer.isDirect) {
          throw EngineNotReadyException("memory")
        }
        ChefEngine2(buffer, contextSize).also { ChefEngine2.instance = it }
      }
    }

    // Starts the native worker threads once per engine
    val threads = (Runtime.getRuntime().availableProcessors() / 2).coerceIn(1, 4)
    // engine.threads is set only after the threads start, so a second load on the same engine
    // starts no more.
    if (threads > 1 && engine.threads <= 1) {
      RoyalChefNative.fkSetThreads(threads)
      // Starts threads - 1 daemon threads with indexes 1 and up; being daemons, they do not keep
      // the process alive.
      for (index in 1 until threads) {
        val thread = Thread({ RoyalChefNative.fkThreadMain(index) }, "royal-chef-$index")
        thread.isDaemon = true
        thread.start()
      }
      engine.threads = threads
    }

    // Any read or parse failure becomes the "tokenizer" error.
    val tok = try {
      val text = assets.open("royal-chef/" + release.tokenizerFile).use { stream ->
        String(stream.readBytes(), Charsets.UTF_8)
      }
      Tokenizer.fromJson(text)
    } catch (e: Exception) {
      throw EngineNotReadyException("tokenizer")
    }
    imStartToken = specialToken(tok, "<|im_start|>")
    imEndToken = specialToken(tok, "<|im_end|>")
    endOfTextToken = specialToken(tok, "<|endoftext|>")
    toolCallToken = specialToken(tok, "<tool_call>")
    toolCallEndToken = specialToken(tok, "</tool_call>")
    // Encodes the newline that follows every end-of-turn marker.
    stopTokens = tok.encode("\n")

    // Control tokens other than the end markers must never be sampled
    val specialPattern = Pattern.compile("^<\\|.*\\|>$|^</?(think|tool_response)>$")
    specialTokenIds = HashSet()
    for (tokenId in 0 until engine.vocabSize) {
      // An added token's content takes precedence over the plain vocabulary entry for the same id.
      val added = tok.addedById[tokenId]
      val token = if (added != null) added.content else tok.idToToken[tokenId]
      if (token != null && specialPattern.matcher(token).matches() &&
        tokenId != imEndToken && tokenId != endOfTextToken
      ) {
        specialTokenIds.add(tokenId)
      }
    }
    for (tokenId in specialTokenIds) {
      if (tokenId >= 0 && tokenId < engine.vocabSize) {
        // Written straight into the engine's bias buffer.
        engine.bias.put(tokenId, -1e9f)
      }
    }
    val vocab = engine.vocabSize
    val logits = FloatArray(vocab)
    val bias = engine.bias
    // Rewinds the buffer because the bulk get reads from the current position. The copy therefore
    // holds the full bias, bans included.
    bias.position(0)
    bias.get(logits)
    baseLogits = logits
    val withoutTools = logits.copyOf(vocab)
    withoutTools[toolCallToken] = -1e9f
    withoutTools[toolCallEndToken] = -1e9f
    noToolLogits = withoutTools
    scratchLogits = FloatArray(engine.vocabSize)
    scratchLogitsCopy = FloatArray(engine.vocabSize)
    // Without recall bits, recall keys cannot be built, so the load fails here.
    if (engine.recallBits <= 0) {
      throw EngineNotReadyException("library")
    }
    // Only now are manifest, session and tokenizer published. Token ids and logit arrays set above
    // may already have been replaced if a later step threw.
    manifest = release
    session = engine
    tokenizer = tok
    setLanguage(context, language)
    val seconds = (SystemClock.elapsedRealtime() - started) / 1000.0
    // The entry count reads 0 if no library ended up loaded.
    return LoadInfo(seconds, engine.maxContext, engine.threads, library?.entryCount ?: 0, release.version)
  }

  fun specialToken(tok: Tokenizer, content: String): Int {
    // Added tokens are looked up first, then the plain vocabulary; a token missing from both fails
    // with "tokenizer".
    val added = tok.addedByContent[content]
    val tokenId = if (added != null) added.id else tok.vocab[content]
    return tokenId ?: throw EngineNotReadyException("tokenizer")
  }

  /**
   * Keeps the evaluated tokens shared with [ids], leaving at least its last token to evaluate,
   * and returns their count; resets the engine if it cannot truncate.
   */
  fun commonPrefixLength(ids: IntArray): Int {
    val engine = session!!
    // The count of tokens the engine has evaluated; the engine's token buffer holds their ids.
    val past = RoyalChefNative.fkNPast()
    val evaluated = IntArray(past)
    val tokens = engine.tokens
    tokens.position(0)
    tokens.get(evaluated)
    var shared = 0
    // Stops at ids.size - 1 so that at least the last token is evaluated again and produces fresh
    // logits. Example: evaluated [5,6,7,8] and ids [5,6,7] give shared = 2, so only 7 is
    // prefilled.
    while (shared < past && shared < ids.size - 1 && evaluated[shared] == ids[shared]) {
      shared++
    }
    // A return of 1 means the engine kept exactly shared tokens. Otherwise it is reset and the
    // whole prompt is evaluated again.
    if (RoyalChefNative.fkTruncate(shared) == 1) {
      return shared
    }
    RoyalChefNative.fkReset()
    return 0
  }

  /** Loads the engine on the worker thread unless it is loading or ready. */
  fun preload(context: Context, language: String) {
    // The application context is what reaches the worker job.
    val app = context.applicationContext
    val current = state
    // Idle and Failed states fall through, so a failed load can be retried.
    if (current is BusyState || current is Ready) return
    if (!RoyalChefNative.INSTANCE.supported) {
      setState(Failed("unsupported"))
      return
    }
    // The busy state is set before the job is queued, so a second call made meanwhile returns
    // early.
    setState(BusyState)
    worker.execute(DispatchRunnable(1, app, language))
  }

  // ── Context & Serialization Pipeline ────────────────────────────────────

  /** Encodes the system prompt followed by every message and its library text. */
  fun encodeMessages(messages: List<ChefMessage>): IntArray {
      val base = systemPromptTokens
      // Starts with room for twice the system prompt, and at least 16 ids; append doubles the
      // capacity when full.
      var out = base.copyOf(max(16, base.size * 2))
      var n = base.size
      
      fun append(id: Int) {
          if (n == out.size) out = out.copyOf(out.size * 2)
          out[n++] = id
      }

      for (msg in messages) {
          // Cached assistant ids replay the tokens the engine actually generated. Re-encoding the
          // text could tokenize it differently and break prefix reuse in commonPrefixLength.
          val cached = if (msg.role == "assistant") promptCache[msg.content] else null
          val segment = cached ?: (
              if (msg.role == "assistant") {
                  val toolMatch = ChefMessage.toolCallPattern.find(msg.content.trim())
                  if (toolMatch != null) {
                      // An assistant tool call is rebuilt as the tool-call token, the encoded
                      // first regex group and the closing token.
                      intArrayOf(toolCallToken) + encode(toolMatch.groupValues[1]) + intArrayOf(toolCallEndToken)
                  } else {
                      encode(msg.content)
                  }
              } else {
                  // For other roles a null body makes encodeSegment encode the content itself.
                  null
              }
          )
          
          for (id in encodeSegment(msg.role, msg.content, segment)) {
              append(id)
          }

          // A user turn that had library text is followed by the same library segment that was
          // placed after it when it was answered, so the history repeats the earlier prompt.
          val annotation = if (msg.role == "user") recallCache[msg.content] else null
          if (annotation?.name != null) {
              for (id in encodeSegment("library", annotation.name, null)) {
                  append(id)
              }
          }
      }
      return out.copyOf(n)
  }

  /**
   * Validates the conversation, drops leading turns until it fits the context,
   * runs recall and library search for a new user message, then generates the reply.
   */
  @Throws(EngineNotReadyException::class)
  fun streamReply(
    messages: List<ChefMessage>,
    allowTools: Boolean,
    callback: EvalCallback,
  ) {
    // One to 120 messages are accepted.
    if (messages.isEmpty() || messages.size > 120) {
      throw EngineNotReadyException("conversation")
    }
    var totalChars = 0
    var lastRole: String? = null
    for (msg in messages) {
      val content = msg.content
      val role = msg.role
      val isToolCall = role == "assistant" && ChefMessage.toolCallPattern.matches(content.trim())
      // Order rules: user comes first or after an assistant; assistant comes after a user or tool;
      // tool comes only after an assistant tool call, tracked as "call". Example: user,
      // assistant(tool call), tool, assistant.
      val valid = when (role) {
        "user" -> lastRole == null || lastRole == "assistant"
        "assistant" -> lastRole == "user" || lastRole == "tool"
        "tool" -> lastRole == "call"
        else -> false
      }
      // Each message may have at most 12000 characters, and the running total at most 200000.
      val totalSize = totalChars + content.length
      if (
        !valid ||
        content.isBlank() ||
        content.length > 12_000 ||
        totalSize > 200_000
      ) {
        throw EngineNotReadyException("conversation")
      }
      totalChars += content.length
      lastRole = if (isToolCall) "call" else role
    }
    // A reply is produced only for a trailing user or tool message.
    if (lastRole != "user" && lastRole != "tool") {
      throw EngineNotReadyException("conversation")
    }
    val activeSession = session ?: throw EngineNotReadyException("not-ready")
    if (library == null) {
      throw EngineNotReadyException("not-ready")
    }
    val chef = manifest!!
    val started = SystemClock.elapsedRealtimeNanos()
    // Reserved room: 320 plus min(384, maxNewTokens). A maxNewTokens of 256 gives 576; 1024 gives
    // 704.
    val safety = 320 + 384.coerceAtMost(chef.maxNewTokens)
    var selected = messages
    
    while (
      encodeMessages(selected).size + safety > activeSession.maxContext
    ) {
      // Drops every message before the next user turn after index 0. [u1,a1,u2,a2,u3] becomes
      // [u2,a2,u3]. With no later user turn the loop stops, and the context check below decides.
      val next = selected.indices
        .drop(1)
        .firstOrNull { selected[it].role == "user" }
        ?: break
      selected = selected.subList(next, selected.size)
    }
    
    // Trimming keeps the tail, so this is still the caller's final message.
    val latest = selected.last()
    
    // A tool result is answered directly, with no recall or library search.
    if (latest.role == "tool") {
      val prompt = encodeMessages(selected) + assistantPrefixTokens()
      // At least 32 tokens must remain after the prompt.
      if (prompt.size + 32 > activeSession.maxContext) {
        throw EngineNotReadyException("context")
      }
      val rest = commonPrefixLength(prompt)
      prefill(prompt, rest)
      finishReply(prompt.size, null, started, rest, callback)
      return
    }
    
    val engine = session!!
    val historyMessages = selected.dropLast(1)
    // Ends with "<|im_start|>user\n", so cachedPrompt below equals the user segment encodeSegment
    // would produce.
    val history = encodeMessages(historyMessages) +
      intArrayOf(imStartToken) +
      encode("user\n")
    var content = encode(latest.content)
    val cachedPrompt = history + content + intArrayOf(imEndToken) + stopTokens
    
    var vec: FloatArray? = null
    
    if (recallCache.containsKey(latest.content)) {
      // Recall already ran for this message: only the prompt is evaluated
      prefill(cachedPrompt, commonPrefixLength(cachedPrompt + assistantPrefixTokens()))
    } else {
      // First encounter with this message: run the recall pass over its tokens
      val prefix = history + intArrayOf(0)
      val left = commonPrefixLength(prefix)
      prefill(history, left)
      // Only the message's own tokens are evaluated between the recall begin and end calls. The
      // finally block ends recall even if evaluation throws.
      RoyalChefNative.fkRecallBegin()
      try {
        prefill(content, 0)
      } finally {
        RoyalChefNative.fkRecallEnd()
      }
      val out = FloatArray(engine.recallDim)
      // The vector is kept only when recall is enabled and the native call reports success;
      // otherwise vec stays null.
      vec = if (engine.recallBits > 0 && RoyalChefNative.fkRecallVector(out) != 0) out else null
      // Closes the user turn so the engine state matches cachedPrompt.
      prefill(intArrayOf(imEndToken) + stopTokens, 0)
    }
    // A stop during prefill returns an empty, stopped reply without sampling.
    if (stopRequested) {
      callback.onResult(
        Reply(
          text = "", toolCall = null, sources = null,
          stats = Stats(
            reusedTokens = 0, newTokens = 0, tokensPerSecond = 0.0, truncated = false,
            stopped = true,
            finishReason = "stop",
          ),
        ),
      )
      return
    }
    val cachedAnnotation = recallCache[latest.content]
    // Recall, tool detection and search are redone when there is no cached entry or the cached one
    // is enabled; otherwise the cached config is used as is.
    val annotation = if (cachedAnnotation == null || cachedAnnotation.isEnabled) {
      if (vec == null) {
        // On a cached message the recall vector comes from the stored scales.
        vec = cachedAnnotation?.scales
      }
      if (allowTools) {
        val call = cachedPrompt + assistantPrefixTokens()
        prefill(call, commonPrefixLength(call))
        // A tool call is decoded only when the most likely first reply token is the tool-call
        // token.
        if (!stopRequested && RoyalChefNative.fkArgmax() == toolCallToken) {
          val decodeStarted = SystemClock.elapsedRealtimeNanos()
          val toolEngine = session!!
          val decoding = manifest!!.sampling
          // The buffer holds the opening token and has room for 16 ids.
          var ids = intArrayOf(toolCallToken).copyOf(16)
          toolEngine.evalTokens(intArrayOf(toolCallToken), 0, 1)
          // The bias bans a second opening token while allowing the closing one.
          val forced = baseLogits.copyOf(baseLogits.size)
          forced[toolCallToken] = -1e9f
          toolEngine.setBias(forced)
          var count = 1
          var closed = false
          try {
            // Up to 200 tokens, and never the last context slot.
            while (
              !stopRequested &&
              count < 200 &&
              RoyalChefNative.fkNPast() < toolEngine.maxContext - 1
            ) {
              // Passes temperature 0 and penalty 1, unlike finishReply, which uses the manifest's
              // temperature and penalty.
              val sampled = RoyalChefNative.fkSample(0f, decoding.topK, decoding.topP, decoding.minP, 1f, 0)
              if (sampled == imEndToken || sampled == endOfTextToken) break
              if (count == ids.size) ids = ids.copyOf(ids.size * 2)
              ids[count++] = sampled
              toolEngine.evalTokens(intArrayOf(sampled), 0, 1)
              if (sampled == toolCallEndToken) {
                closed = true
                break
              }
            }
          } finally {
            // The base bias is restored even if decoding throws.
            toolEngine.setBias(baseLogits)
          }
          val toolIds = ids.copyOf(count)
          var toolText: String? = tokenizer!!.decode(toolIds)
          // Accepted only when the closing token was sampled and the text parses as a tool call.
          // The ids are cached under that text for encodeMessages.
          if (closed && toolText != null && ChefMessage.parseToolCall(toolText) != null) {
            promptCache[toolText] = toolIds
            if (promptCache.size > 64) promptCache.remove(promptCache.keys.first())
          } else {
            toolText = null
          }
          if (toolText != null) {
            // Stores the recall vector so the next turn for this message does not run recall
            // again.
            recallCache[latest.content] = ModelConfig(null, emptyList(), emptyList(), vec, null, 16)
            callback.onResult(
              Reply(
                text = toolText, toolCall = toolText, sources = null,
                stats = Stats(
                  promptTokens = call.size, reusedTokens = 0, newTokens = count, tokensPerSecond = 0.0, truncated = false,
                  prefillSeconds = (decodeStarted - started) / 1e9,
                  decodeSeconds = (SystemClock.elapsedRealtimeNanos() - decodeStarted) / 1e9,
                  finishReason = "tool",
                ),
              ),
            )
            return
          }
        }
      }
      val recall = vec
      val built = if (recall != null) {
        val lib = library!!
        val recallEngine = session!!
        val lastMessage = selected.last()
        val previousUser = selected.dropLast(1).lastOrNull { it.role == "user" }
        val previousVec = previousUser?.let { recallCache[it.content] }?.scales
        // A short follow-up also searches with the previous user message
        val followUp = previousVec != null &&
          whitespacePattern.split(lastMessage.content.trim()).size <= 8
        val query: FloatArray
        if (followUp) {
          query = FloatArray(recall.size)
          for (index in recall.indices) {
            // Example: a previous value of 0.4 and a current one of 0.1 give 0.5 * 0.4 + 0.1 =
            // 0.3.
            query[index] = previousVec!![index] * 0.5f + recall[index]
          }
        } else {
          query = recall
        }
        if (followUp) {
          // The search tokens also include the previous user message.
          content = content + encode(previousUser!!.content)
        }
        // recallBits / 8 bytes: 256 bits give a 32-byte key. The native call must fill exactly
        // that many.
        val keySize = recallEngine.recallBits / 8
        val key = ByteArray(keySize)
        if (RoyalChefNative.fkRecallKey(query, key) != keySize) {
          throw EngineNotReadyException("library")
        }

        // Search text: NFKD without combining marks, lower-cased, words joined by single spaces
        val message = lastMessage.content
        lib.ensureLoaded()
        // NFKD splits accented letters into base letter and mark; the marks are then dropped, so
        // "Crème" becomes "creme" after lower-casing.
        val decomposed = Normalizer.normalize(message, Normalizer.Form.NFKD)
        val stripped = StringBuilder(decomposed.length)
        var offset = 0
        while (offset < decomposed.length) {
          val codePoint = decomposed.codePointAt(offset)
          val type = Character.getType(codePoint)
          if (type != Character.NON_SPACING_MARK.toInt() &&
            type != Character.ENCLOSING_MARK.toInt() &&
            type != Character.COMBINING_SPACING_MARK.toInt()
          ) {
            stripped.appendCodePoint(codePoint)
          }
          offset += Character.charCount(codePoint)
        }
        val lowered = stripped.toString().lowercase(Locale.ROOT)
        var normalized = LibraryFile.WORD_PATTERN.findAll(lowered).joinToString(" ") { it.value }
        // The text is capped at 3000 characters before UTF-8 encoding, and the search tokens at
        // 512.
        if (normalized.length > 3000) {
          normalized = normalized.substring(0, 3000)
        }
        val queryBytes = normalized.toByteArray(Charsets.UTF_8)
        if (content.size > 512) {
          content = content.copyOf(512)
        }
        val hitIds = IntArray(5)
        val hitScores = FloatArray(5)
        // Asks for up to 5 hits; a negative count signals an error.
        val found = RoyalChefNative.krSearch(key, content, content.size, queryBytes, queryBytes.size, 5, hitIds, hitScores)
        if (found < 0) {
          throw EngineNotReadyException("library")
        }
        val hits = ArrayList<SearchHit>(found)
        for (index in 0 until found) {
          hits.add(SearchHit(hitIds[index], hitScores[index]))
        }
        // Library text is built only when the top score is not below the library's gate.
        if (hits.isNotEmpty() && !(hits[0].score < lib.gate)) {
          // Each record is 24 bytes: text offset, title/body/note lengths, kind, token offset and count
          val records = hits.map { hit ->
            val index = hit.id
            val data = lib.buffer
            lib.ensureLoaded()
            if (index < 0 || index >= lib.entryCount) {
              throw EngineNotReadyException("library")
            }
            // Record fields: int text offset at 0, 16-bit title, body and note lengths at 4, 6 and
            // 8, kind byte at 10, int token start at 12, and 16-bit token count at 16. Title, body
            // and note are stored back to back: with text offset 100, title 10 and body 200, the
            // body starts 110 bytes in and the note 310.
            val at = index * 24 + lib.recordOffset
            val textOffset = data.getInt(at)
            val titleLength = data.getShort(at + 4).toInt() and 0xffff
            val bodyLength = data.getShort(at + 6).toInt() and 0xffff
            val noteLength = data.getShort(at + 8).toInt() and 0xffff
            val kind = data.get(at + 10).toInt() and 0xff
            val tokenStart = data.getInt(at + 12)
            val tokenCount = data.getShort(at + 16).toInt() and 0xffff
            val textStart = lib.stringOffset + textOffset
            val tokens = IntArray(tokenCount)
            for (tokenIndex in 0 until tokenCount) {
              // Each token id is stored as an unsigned 16-bit value, 2 bytes per entry from
              // tokenOffset.
              tokens[tokenIndex] = data.getShort((tokenStart + tokenIndex) * 2 + lib.tokenOffset).toInt() and 0xffff
            }
            val bodyStart = textStart + titleLength
            LibraryRecord(
              lib.readString(textStart, titleLength),
              lib.readString(bodyStart, bodyLength),
              if (noteLength > 0) lib.readString(bodyStart + bodyLength, noteLength) else null,
              kind,
              tokens,
            )
          }
          // Token ids of the top two records and their titles; finishReply raises these ids by
          // copyBias.
          val boosted = HashSet<Int>()
          for (record in records.take(2)) {
            for (tokenId in record.tokens) {
              boosted.add(tokenId)
            }
            for (tokenId in encode(record.title)) {
              boosted.add(tokenId)
            }
          }
          val currentLanguage = language
          val primary = records.take(2)
          // Hits 3 to 5 are mentioned by title only; the top two are given in full.
          val secondary = records.drop(2).take(3)
          val sections = primary.map { record ->
            RecordFormatter.describe(record) + "\n" + tokenizer!!.decode(record.tokens)
          }.toMutableList()
          if (secondary.isNotEmpty()) {
            sections.add("Also in the library: " + secondary.joinToString("; ") { it.title })
          }
          val text = sections.joinToString("\n\n")
          val titles = (primary + secondary).map { it.title }
          val references = primary.map { RecordFormatter.citation(it, currentLanguage, true) } +
            secondary.map { RecordFormatter.citation(it, currentLanguage, false) }
          ModelConfig(text, titles, references, recall, boosted, 32)
        } else {
          ModelConfig(null, emptyList(), emptyList(), recall, null, 48)
        }
      } else {
        ModelConfig(null, emptyList(), emptyList(), null, null, 48)
      }
      recallCache[latest.content] = built
      // Evicts the oldest entry once more than 128 are held.
      if (recallCache.size > 128) recallCache.remove(recallCache.keys.first())
      built
    } else {
      cachedAnnotation
    }
    if (annotation.name != null) {
      // Sources are reported before any reply text is sampled.
      callback.onSources(annotation.references)
    }
    val name = annotation.name
    // The library segment follows the user turn, the same layout encodeMessages rebuilds on later
    // turns.
    val prompt = cachedPrompt +
      (if (name != null) encodeSegment("library", name, null) else IntArray(0)) +
      assistantPrefixTokens()
    if (prompt.size + 32 > activeSession.maxContext) {
      throw EngineNotReadyException("context")
    }
    // The prompt is evaluated from the point where it stops sharing tokens with the engine's
    // state.
    val reused = commonPrefixLength(prompt)
    prefill(prompt, reused)
    finishReply(prompt.size, annotation, started, reused, callback)
  }

  /** Finalise reply generation. Executes the citation-masked, biased token sampling loop. */
  fun finishReply(
    promptSize: Int,
    annotation: ModelConfig?,
    started: Long,
    reused: Int,
    callback: EvalCallback,
  ) {
    val engine = session!!
    val release = manifest!!
    val lib = library!!
    val tok = tokenizer!!
    val maxNew = release.maxNewTokens
    val decodeStarted = SystemClock.elapsedRealtimeNanos()
    // Each reply gets a fresh native seed from SecureRandom.
    RoyalChefNative.fkSeed(random.nextInt())
    // Keeps bytes of incomplete UTF-8 sequences between tokens, so a character split across tokens
    // is emitted whole.
    val decoder = Utf8Decoder()
    var ids = IntArray(16)
    val text = StringBuilder()
    var newTokens = 0
    var looped = false
    var cited = false
    var ended = false
    
    val citations = annotation?.citations ?: emptyList()
    lib.ensureLoaded()
    
    // Citations are joined with NUL bytes after each one and sent as UTF-8. A negative return
    // fails with "memory".
    val joined = StringBuilder()
    for (citation in citations) {
      joined.append(citation)
      joined.append('\u0000')
    }
    val input = joined.toString().toByteArray(Charsets.UTF_8)
    if (RoyalChefNative.krCiteBegin(input) < 0) {
      throw EngineNotReadyException("memory")
    }
    
    // noToolLogits bans both tool-call tokens, so a normal reply can never open a call.
    var logits = noToolLogits
    val ranks = annotation?.ranks
    // Works on a copy, so noToolLogits is unchanged. Banned ids (at or below -1e8) stay banned.
    // With copyBias 1.5, a bias of 0 becomes 1.5.
    if (release.copyBias > 0f && ranks != null) {
      logits = logits.copyOf(logits.size)
      for (row in ranks) {
        if (row >= 0 && row < logits.size && logits[row] > -1e8f) {
          logits[row] = logits[row] + release.copyBias
        }
      }
    }
    
    try {
      while (
        !stopRequested &&
        RoyalChefNative.fkNPast() == promptSize + newTokens &&
        newTokens < maxNew &&
        RoyalChefNative.fkNPast() < engine.maxContext - 1
      ) {
        // A non-positive mask result ends the reply with the "cite" reason.
        val mask = if (RoyalChefNative.krCiteMask() > 0) lib.floats else null
        if (mask == null) {
          cited = true
          break
        }
        mask.position(0)
        // The mask is copied out of the library's float buffer and added to the base logits, one
        // step at a time.
        mask.get(scratchLogitsCopy)
        
        for (index in 0 until scratchLogits.size) {
          scratchLogits[index] = logits[index] + scratchLogitsCopy[index]
        }
        engine.setBias(scratchLogits)
        
        val sampling = release.sampling
        val sampled = RoyalChefNative.fkSample(sampling.temperature, sampling.topK, sampling.topP, sampling.minP, sampling.repetitionPenalty, sampling.repetitionWindow)
        if (sampled == imEndToken || sampled == endOfTextToken) {
          ended = true
          break
        }
        // The sampled token must be accepted by the citation state; a rejection ends the reply as
        // "cite".
        val allowed = RoyalChefNative.krCiteAccept(sampled) == 1
        if (!allowed) {
          cited = true
          break
        }
        
        if (newTokens == ids.size) ids = ids.copyOf(ids.size * 2)
        ids[newTokens++] = sampled
        // Each sampled token is evaluated at once, so the next sample is based on it.
        engine.evalTokens(intArrayOf(sampled), 0, 1)
        
        val bytes = tok.tokenBytes(sampled, true)
        val delta = if (bytes != null && bytes.isNotEmpty()) decoder.decode(bytes, true) else ""
        if (delta.isNotEmpty()) {
          text.append(delta)
          // Each decoded piece is streamed through onText as it arrives.
          callback.onText(delta)
        }
        
        // Every 8 tokens: stop if the last 2n tokens repeat with period n (6 <= n <= 48)
        if (newTokens % 8 == 0) {
          // The check runs only when the count is a multiple of 8, so a loop can be noticed up to
          // 7 tokens late.
          for (n in 6..48) {
            // Needs 3n tokens so that newTokens - start - n never goes below 0; at newTokens = 24, n
            // only goes up to 8.
            if (n * 3 > newTokens) break
            var repeats = true
            // Compares the last 2n tokens with the n tokens before them. For newTokens = 24 and n = 8
            // it checks ids[23..8] against ids[15..0].
            for (start in 1..n * 2) {
              if (!repeats) break
              repeats = ids[newTokens - start] == ids[newTokens - start - n]
            }
            if (repeats) {
              looped = true
              break
            }
          }
        }
        
        if (looped) break
      }
    } finally {
      // Restores the base bias even if sampling throws, so the masked bias does not carry over to
      // other calls.
      engine.setBias(baseLogits)
    }
    
    // A last decode call with no input bytes; any text it returns is appended and streamed like
    // the rest.
    val piece = decoder.decode(ByteArray(0), false)
    if (piece.isNotEmpty()) {
      text.append(piece)
      callback.onText(piece)
    }
    
    val elapsedNs = SystemClock.elapsedRealtimeNanos()
    // The first matching reason wins. An end token counts as "end" even if a stop was also
    // requested, and the fallback "context" covers both a full context and a position mismatch.
    val reasonTag = when {
      ended -> "end"
      stopRequested -> "stop"
      looped -> "loop"
      cited -> "cite"
      newTokens >= maxNew -> "length"
      else -> "context"
    }
    val outText = text.toString()
    if (outText.isNotBlank()) {
      // Keep at most 64 cached outputs
      promptCache[outText] = ids.copyOf(newTokens)
      if (promptCache.size > 64) promptCache.remove(promptCache.keys.first())
    }
    // The denominator is at least 0.001 seconds, so a very fast reply does not divide by zero.
    val generated = ((elapsedNs - decodeStarted) / 1e9)
    callback.onResult(
      Reply(
        text = outText,
        toolCall = null,
        sources = annotation?.references,
        stats = Stats(
          promptTokens = promptSize,
          reusedTokens = reused,
          newTokens = newTokens,
          prefillSeconds = (decodeStarted - started) / 1e9,
          decodeSeconds = generated,
          tokensPerSecond = newTokens / max(0.001, generated),
          stopped = reasonTag == "stop",
          truncated = reasonTag == "length" || reasonTag == "context",
          finishReason = reasonTag,
        ),
      ),
    )
  }

  /**
   * Layout: im_start token, "role\n", the body (or the encoded content), im_end token, then the
   * newline tokens.
   */
  fun encodeSegment(role: String, content: String, body: IntArray?): IntArray =
    intArrayOf(imStartToken) +
      encode("$role\n") +
      (body ?: encode(content)) +
      intArrayOf(imEndToken) +
      stopTokens

  /** Broadcast state progression updates to registered UI listeners. */
  fun setState(s: EngineState) {
    // The state is written at once; listeners learn of it later on the main thread. The snapshot
    // lets them run without holding the lock and keeps later list changes out of this delivery.
    state = s
    val snapshot = synchronized(listeners) { listeners.toList() }
    mainHandler.post {
      for (listener in snapshot) listener.invoke(s)
    }
  }

  /** Loads the library of [language], hands its token bytes to the native search and encodes its system prompt. */
  @Throws(EngineNotReadyException::class)
  fun setLanguage(context: Context?, language: String) {
    if (context != null) {
      // Remembered so later calls with a null context can still open assets.
      appContext = context
    }
    if (language !in ChefRelease.LANGUAGES) {
      throw EngineNotReadyException("language")
    }
    // The same language with a loaded library is a no-op.
    if (language == this.language && library != null) {
      return
    }
    val release = manifest ?: throw EngineNotReadyException("not-ready")
    val engine = session ?: throw EngineNotReadyException("not-ready")
    val tok = tokenizer ?: throw EngineNotReadyException("not-ready")
    // getValue cannot fail here: the language was checked above and load requires a library for
    // every supported language.
    val metadata = release.libraries.getValue(language)
    val assetContext = appContext ?: throw EngineNotReadyException("not-ready")
    val buffer = ByteArray(metadata.sizeBytes)
    try {
      assetContext.assets.open("royal-chef/" + metadata.fileName).use { stream ->
        var offset = 0
        // Reads until full or end of stream. The file must then be exactly sizeBytes long, neither
        // shorter nor longer.
        while (offset < buffer.size) {
          val read = stream.read(buffer, offset, buffer.size - offset)
          if (read < 0) break
          offset += read
        }
        if (offset != buffer.size || stream.read() != -1) {
          throw EngineNotReadyException("library")
        }
      }
    } catch (e: EngineNotReadyException) {
      throw e
    } catch (e: IOException) {
      throw EngineNotReadyException("library")
    }
    // The native library load and the handover of its buffer happen under the pool lock. The
    // previous LibraryFile is marked not loaded before the new one replaces it.
    val (loaded, newLibrary) = synchronized(LibraryFile.bufferPool) {
      if (!RoyalChefNative.INSTANCE.supported) {
        throw EngineNotReadyException("unsupported")
      }
      val entryCount = RoyalChefNative.krLoad(buffer)
      if (entryCount <= 0) {
        throw EngineNotReadyException("library")
      }
      LibraryFile.instance?.apply { loaded = false }
      val raw = RoyalChefNative.krLibrary()
        ?: throw EngineNotReadyException("library")
      // The native buffer is read as little-endian, matching the record reads in streamReply.
      val libraryBuffer = raw.order(ByteOrder.LITTLE_ENDIAN)
      val gate = RoyalChefNative.krGate()
      entryCount to LibraryFile(entryCount, gate, libraryBuffer).also { LibraryFile.instance = it }
    }
    // Cleared before the remaining checks, so a failure leaves no library and later replies report
    // not-ready.
    library = null
    // The native entry count must match the manifest.
    if (loaded != metadata.entryCount) {
      throw EngineNotReadyException("library")
    }
    val vocab = engine.vocabSize
    newLibrary.ensureLoaded()
    // Banned and control tokens get no bytes, so the citation logic cannot match text against
    // them.
    val byteValues = Array(vocab) { id ->
      if (
        id in specialTokenIds ||
        id == endOfTextToken ||
        id == imEndToken ||
        id == toolCallToken ||
        id == toolCallEndToken
      ) {
        null
      } else {
        tok.tokenBytes(id, true)
      }
    }
    // Token bytes are flattened into one array, with range[id] to range[id + 1] giving each slice.
    // Sizes 2, 0 and 3 give range [0, 2, 2, 5]. The array has at least one byte even if every
    // token is empty.
    val start = max(1, byteValues.sumOf { it?.size ?: 0 })
    val byteVector = ByteArray(start)
    val range = IntArray(vocab + 1)
    var offset = 0
    for (id in byteValues.indices) {
      val piece = byteValues[id]
      range[id] = offset
      if (piece != null) {
        System.arraycopy(piece, 0, byteVector, offset, piece.size)
        offset += piece.size
      }
    }
    range[vocab] = offset
    if (RoyalChefNative.krVocab(vocab, byteVector, range) != 0) {
      throw EngineNotReadyException("memory")
    }
    // The native bias becomes a float view in native byte order; finishReply reads it as the
    // per-step citation mask.
    newLibrary.floats = RoyalChefNative.krBias()
      ?.order(ByteOrder.nativeOrder())
      ?.asFloatBuffer()
      ?: throw EngineNotReadyException("memory")
    library = newLibrary
    this.language = language
    // Both caches hold ids and library text tied to the old language, so they are emptied.
    recallCache.clear()
    promptCache.clear()
    // The new language's system prompt becomes the start of every later prompt.
    systemPromptTokens =
        encodeSegment("system", Prompts.SYSTEM_PROMPTS.getValue(language), null)
  }
}
