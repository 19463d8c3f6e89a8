/*
 * Rebuilds a saved chat transcript. Stored rows are loaded, stored welcome replies are dropped,
 * each remaining row becomes a ChatMessage, and the list goes to AppendMessagesCoroutine on the
 * main thread. That function drops the list if the activity is finishing or chatKey is out of
 * scope. Each row's optional JSON extra is parsed by decodeExtra. When parsing succeeds, all extra
 * fields come from it and recipes stay empty. Otherwise recipes are looked up by id and the extras
 * keep their defaults.
 */
package app.chat3

import app.assistant.Source
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tokenizer.TokenizerUtils.Companion.stringList

/**
 * Title:  Restore chat transcript
 * Action: Read stored chat; decode extras; resolve recipes; append on the main thread
 * Option: Init the engine first when a transcript exists
 */
internal suspend fun RestoreChatCoroutine(activity: ChatActivity, chatKey: String) {
    // A null store gives an empty list, so the rest runs as for a new chat.
    val stored = activity.store?.loadChat().orEmpty()
    if (stored.isNotEmpty() && !activity.app.warmedUp) {
        runCatching { activity.app.warmUp() }.onFailure { activity.app.logCrash("chat-restore-engine-init", it) }
    }
    // warmUp runs even when nothing was stored; after a failed init above it is not run again.
    if (stored.isEmpty()) activity.app.warmUp()
    // Stored welcome replies are not restored
    val restored = stored.filterNot { !it.isUser && it.text == activity.getString(2131820633) }.map { msg ->
        val decoded = msg.extra?.takeIf { it.isNotBlank() }?.let { runCatching { decodeExtra(it) }.getOrNull() }
        // Ids are resolved only when no extra was decoded. The kitchen catalog is tried first,
        // then the corpus recipe list. Ids found in neither are dropped.
        val recipes = if (decoded == null) msg.recipeIds.mapNotNull { id ->
            activity.app.getKitchenCatalog()?.get(id)?.recipe
                ?: activity.app.corpus.recipes?.firstOrNull { it.id == id }
        } else emptyList()
        val source = decoded?.source
        ChatMessage(
            msg.isUser, msg.text, recipes,
            // Only non-user rows from the engine, a lane or the model count; untagged rows count unless they carry a brain or are notices
            isEngine = if (msg.isUser) false else when {
                source != null -> when (source) {
                    "engine", "lane", "model" -> true
                    else -> false
                }
                decoded?.brain != null -> false
                else -> msg.text !in listOf(2131820633, 2131820631, 2131820630).map { activity.getString(it) }
            },
            deck = decoded?.deck ?: emptyList(), followups = decoded?.followups ?: emptyList(), understood = decoded?.understood ?: emptyList(),
            brain = decoded?.brain, tag = decoded?.tag,
            truncated = decoded?.truncated ?: false, source = source, sources = decoded?.sources ?: emptyList(),
            toolTurns = decoded?.toolTurns, action = decoded?.action, stopped = decoded?.stopped ?: false,
            said = decoded?.said,
            planLock = decoded?.planLock,
        )
    }
    // The append runs on Main because it changes the adapter and the list view.
    withContext(Dispatchers.Main) { AppendMessagesCoroutine(activity, chatKey, restored) }
}

/**
 * Malformed JSON throws from the constructor, and the caller turns that into a null result. Absent
 * keys yield empty lists, null or false instead of errors.
 */
private fun decodeExtra(extra: String): Decoded {
    val json = JSONObject(extra)
    val deck = json.optJSONArray("deck")?.let { array ->
        (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            // Deck items without a uid are skipped. A missing rank falls back to the 1-based
            // position, so a third item with no rank gets 3.
            val uid = item.optString("uid")
            if (uid.isBlank()) return@mapNotNull null
            // ch and ct are null when their key is absent, not 0.
            DeckEntry(
                uid,
                item.optInt("rank", i + 1),
                stringList(item.optJSONArray("why")),
                stringList(item.optJSONArray("have")),
                stringList(item.optJSONArray("missing")),
                if (item.has("ch")) item.optInt("ch") else null,
                if (item.has("ct")) item.optInt("ct") else null,
            )
        }
    } ?: emptyList()
    val follow = json.optJSONArray("followups")?.let { array ->
        (0 until array.length()).mapNotNull { i ->
            array.optJSONObject(i)?.let { Followup(it.optString("label"), it.optString("q")) }
        }
    } ?: emptyList()
    val understood = stringList(json.optJSONArray("understood"))
    val brain = BrainMeta.fromJson(json.optJSONObject("brain")?.toString())
    val tag = json.optString("tag").takeUnless { it.isBlank() }
    val truncated = json.optBoolean("truncated", false)
    val src = json.optString("source").takeUnless { it.isBlank() }
    val sources = json.optJSONArray("sources")?.let { array ->
        (0 until array.length()).mapNotNull { i ->
            val item = array.optJSONObject(i) ?: return@mapNotNull null
            // A source needs a title. Its second field is always empty, and used defaults to true.
            val title = item.optString("title")
            if (title.isBlank()) null
            else Source(title, "", item.optString("url"), item.optString("site"), item.optBoolean("used", true))
        }
    } ?: emptyList()
    // toolTurns is kept only when it holds exactly two strings, else it is null.
    val toolTurns = stringList(json.optJSONArray("toolTurns")).takeIf { it.size == 2 }
    val action = json.optJSONObject("action")?.let { obj ->
        val kind = obj.optString("kind")
        val label = obj.optString("label")
        // Only timer or link actions with a non-blank label survive. minutes defaults to 0.0, and
        // a blank url or title becomes null.
        if ((kind == "timer" || kind == "link") && !label.isBlank()) {
            ChatAction(
                kind,
                label,
                obj.optDouble("minutes", 0.0),
                obj.optString("url").takeUnless { it.isBlank() },
                obj.optString("title").takeUnless { it.isBlank() },
            )
        } else null
    }
    val stopped = json.optBoolean("stopped", false)
    // has separates a missing said, which gives null, from an empty one.
    val said = if (json.has("said")) json.optString("said") else null
    // A plan lock exists only when locked is positive. For example, locked 2 with no asked gives
    // PlanLock(2, 0).
    val planLock = json.optJSONObject("planLock")?.let { obj ->
        obj.optInt("locked", 0).takeIf { it > 0 }?.let { PlanLock(it, obj.optInt("asked", 0)) }
    }
    return Decoded(deck, follow, understood, brain, tag, truncated, src, sources, toolTurns, action, stopped, said, planLock)
}
