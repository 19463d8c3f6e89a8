/*
 * Converts the structured content of a chat turn to a compact JSON string and back. encode writes
 * a key only when its value is present, non-empty or true, and returns null when there is none, so
 * plain text turns store nothing. decode parses such a string into Decoded. It fills absent keys
 * with empty lists or null, and it returns null for blank input or any parse failure rather than
 * throwing. Both sides share short key names such as "ch" and "ct", so renaming a key on one side
 * alone breaks round trips.
 */
package com.torleria.nativeapp.ui.chat

import app.chat3.ChatMessage
import com.torleria.nativeapp.ml.brain.BrainMeta
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup
import org.json.JSONArray
import org.json.JSONObject

/**
 * The structured part of a chat turn (deck, follow-ups, understood
 * tokens, brain meta, tag, and what a reply of the engine or the model carries) serialized to and from a JSON string.
 */
object ChatPayload {

    data class Decoded(
        val deck: List<DeckEntry>,
        val followups: List<Followup>,
        val understood: List<String>,
        val brain: BrainMeta?,
        val tag: String?,
    )

    /** Serialize the structured parts, or null when the message
     *  carries none. */
    fun encode(m: ChatMessage): String? {
        /**
         * This early return must cover every field written below. A new structured field has to be
         * added here too, or a message holding only that field encodes as null.
         */
        if (m.deck.isEmpty() && m.followups.isEmpty() &&
            m.brain == null && m.tag == null && m.understood.isEmpty() && m.source == null &&
            m.sources.isEmpty() && m.toolTurns == null && m.action == null && !m.truncated &&
            !m.stopped && m.said == null && m.planLock == null
        ) return null
        val o = JSONObject()
        if (m.deck.isNotEmpty()) {
            val arr = JSONArray()
            for (e in m.deck) {
                val d = JSONObject()
                    .put("uid", e.uid)
                    .put("rank", e.rank)
                    .put("why", JSONArray(e.why))
                    .put("have", JSONArray(e.have))
                    .put("missing", JSONArray(e.missing))
                // Cover counts are written only when set. decode maps a missing "ch" or "ct" back
                // to null through has(), which keeps null distinct from zero.
                if (e.coverHave != null) d.put("ch", e.coverHave)
                if (e.coverTotal != null) d.put("ct", e.coverTotal)
                arr.put(d)
            }
            o.put("deck", arr)
        }
        if (m.followups.isNotEmpty()) {
            val arr = JSONArray()
            for (f in m.followups) arr.put(JSONObject().put("label", f.label).put("q", f.q))
            o.put("followups", arr)
        }
        if (m.understood.isNotEmpty()) o.put("understood", JSONArray(m.understood))
        /**
         * Brain meta is stored as a nested object parsed from its own toJson string, not as an
         * escaped string value.
         */
        m.brain?.let { o.put("brain", JSONObject(it.toJson())) }
        if (m.tag != null) o.put("tag", m.tag)
        if (m.source != null) o.put("source", m.source)
        if (m.sources.isNotEmpty()) o.put("sources", JSONArray(m.sources.map { JSONObject().put("title", it.title).put("url", it.url).put("site", it.site).put("used", it.used) }))
        if (m.toolTurns != null) o.put("toolTurns", JSONArray(m.toolTurns))
        m.action?.let { o.put("action", JSONObject().put("kind", it.kind).put("label", it.label).put("minutes", it.minutes).put("url", it.url).put("title", it.title)) }
        if (m.truncated) o.put("truncated", true)
        if (m.stopped) o.put("stopped", true)
        if (m.said != null) o.put("said", m.said)
        /**
         * The plan lock's count and total are stored under the keys "locked" and "asked", not
         * under their property names.
         */
        m.planLock?.let { o.put("planLock", JSONObject().put("locked", it.count).put("asked", it.total)) }
        return o.toString()
    }

    fun decode(json: String?): Decoded? {
        if (json.isNullOrBlank()) return null
        return try {
            val o = JSONObject(json)
            // Elements that are not objects, or that have a blank uid, are dropped. A missing rank
            // falls back to the 1-based array index, so the third element gets rank 3 even if an
            // earlier element was dropped.
            val deck = o.optJSONArray("deck")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val d = arr.optJSONObject(i) ?: return@mapNotNull null
                    if (d.optString("uid").isBlank()) return@mapNotNull null
                    DeckEntry(
                        uid = d.optString("uid"),
                        rank = d.optInt("rank", i + 1),
                        why = d.optJSONArray("why").strs(),
                        have = d.optJSONArray("have").strs(),
                        missing = d.optJSONArray("missing").strs(),
                        coverHave = if (d.has("ch")) d.optInt("ch") else null,
                        coverTotal = if (d.has("ct")) d.optInt("ct") else null,
                    )
                }
            } ?: emptyList()
            val followups = o.optJSONArray("followups")?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val f = arr.optJSONObject(i) ?: return@mapNotNull null
                    // A missing label or q becomes an empty string through optString's default,
                    // never null.
                    Followup(f.optString("label"), f.optString("q"))
                }
            } ?: emptyList()
            Decoded(
                deck = deck,
                followups = followups,
                understood = o.optJSONArray("understood").strs(),
                brain = BrainMeta.fromJson(o.optJSONObject("brain")?.toString()),
                tag = o.optString("tag").takeIf { it.isNotBlank() },
            )
        } catch (_: Throwable) {
            // Catching Throwable means malformed JSON, or a failure inside BrainMeta.fromJson,
            // yields null for the whole payload instead of partial data.
            null
        }
    }

    /**
     * A null array reads as an empty list, and each element is turned into a string by optString.
     */
    private fun JSONArray?.strs(): List<String> =
        if (this == null) emptyList() else (0 until length()).map { optString(it) }
}
