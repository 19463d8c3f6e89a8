package com.torleria.nativeapp.ml.modes

import org.json.JSONObject

// Turns the raw JSON reply of a specialized mode (Portion / Swap / Fix) into the
// chat text that is displayed.
object ModeServerReply {

    // `mode` is one of portion|swap|fix. Returns a markdown string for the chat. If the
    // reply isn't JSON it falls back to the raw text — never a blank or a thrown error.
    fun render(mode: String, rawReply: String, swapTarget: String? = null): String {
        val raw = rawReply.trim()
        // A reply with no parseable object comes back as trimmed raw text.
        val json = extractJson(raw) ?: return raw
        return when (mode) {
            "portion" -> renderPortion(json, raw)
            "swap" -> renderSwap(json, raw, swapTarget)
            "fix" -> renderFix(json, raw)
            else -> raw
        }
    }

    // Target servings as a heading, with the optional note below it.
    private fun renderPortion(json: JSONObject, fallback: String): String {
        val servings = json.optInt("servings", 0)
        val note = json.optString("note", "")
        // A missing or non-numeric servings reads as 0 and counts as absent.
        if (servings <= 0 && note.isBlank()) return fallback
        val out = StringBuilder()
        if (servings > 0) out.append("**Scale to $servings servings**")
        if (note.isNotBlank()) { if (out.isNotEmpty()) out.append("\n\n"); out.append(note) }
        return out.toString()
    }

    private fun renderSwap(json: JSONObject, fallback: String, swapTarget: String?): String {
        val swap = json.optString("swap", "").trim()
        val ratio = json.optString("ratio", "").trim()
        val note = json.optString("note", "").trim()
        // A ratio alone is not enough. When only a note is present, the swap side shows "?".
        if (swap.isEmpty() && note.isEmpty()) return fallback
        val out = StringBuilder()
        val target = if (swapTarget.isNullOrBlank()) "Ingredient" else swapTarget
        out.append("**$target → ${swap.ifEmpty { "?" }}**")
        if (ratio.isNotEmpty()) out.append(" ($ratio)")
        if (note.isNotEmpty()) { out.append("\n\n"); out.append(note) }
        return out.toString()
    }

    private fun renderFix(json: JSONObject, fallback: String): String {
        val fix = json.optString("fix", "").trim()
        val note = json.optString("note", "").trim()
        // Fix wins over note. If both are blank, the non-local return exits renderFix with the
        // fallback.
        val body = fix.ifBlank { note }.ifBlank { return fallback }
        return "**Fix:** $body"
    }

    // Grab the outermost { … } so a well-formed object inside surrounding text still parses.
    private fun extractJson(reply: String): JSONObject? {
        if (reply.isEmpty()) return null
        val start = reply.indexOf('{')
        // Using the last '}' keeps nested objects whole. Two separate objects in one reply fail to
        // parse together, so the caller falls back to raw text.
        val end = reply.lastIndexOf('}')
        if (start < 0 || end <= start) return null
        return runCatching { JSONObject(reply.substring(start, end + 1)) }.getOrNull()
    }
}
