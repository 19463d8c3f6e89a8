package com.torleria.nativeapp.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * LorvaLinStore — persist+reuse store for Cook Tonight results.
 *
 * Atomic temp-file writes (write tmp, then rename); read and write failures are swallowed.
 * Files live in the `local/` directory under the app's files dir.
 *
 * Stored shape (single file):
 *   { "results": { "<cacheKey>": { "savedAt": <ms>, "recipes": [ <recipe>, ... ] } } }
 */
class LorvaLinStore(private val dir: File) {
    constructor(context: Context) : this(File(context.applicationContext.filesDir, "local"))

    init { dir.mkdirs() }

    private val file = File(dir, FILE)

    /** Returns the cached recipes for [cacheKey], or null if absent/corrupt. */
    fun get(cacheKey: String): List<LorvaLinRecipe>? {
        // Any missing or wrongly typed level yields null. Non-object array entries are skipped,
        // and a list left empty counts as absent.
        val root = readJson() ?: return null
        val results = root.optJSONObject("results") ?: return null
        val entry = results.optJSONObject(cacheKey) ?: return null
        val arr = entry.optJSONArray("recipes") ?: return null
        val out = ArrayList<LorvaLinRecipe>(arr.length())
        for (i in 0 until arr.length()) {
            arr.optJSONObject(i)?.let { out.add(LorvaLinRecipe.fromJson(it)) }
        }
        return if (out.isEmpty()) null else out
    }

    /** Cache [recipes] for [cacheKey], replacing any existing entry. */
    fun put(cacheKey: String, recipes: List<LorvaLinRecipe>) {
        if (recipes.isEmpty()) return
        // This is a whole-file read-modify-write: if the file is unreadable or corrupt, a fresh
        // root replaces it and every other key's entry is lost.
        val root = readJson() ?: JSONObject()
        val results = root.optJSONObject("results") ?: JSONObject().also { root.put("results", it) }
        results.put(
            cacheKey,
            JSONObject()
                .put("savedAt", System.currentTimeMillis())
                .put("recipes", recipesToJson(recipes))
        )
        writeJson(root)
    }

    /** Drop the cached result for [cacheKey]. */
    fun remove(cacheKey: String) {
        val root = readJson() ?: return
        root.optJSONObject("results")?.remove(cacheKey)
        writeJson(root)
    }

    /** Replace a single cached recipe at [index]. */
    fun replaceRecipe(cacheKey: String, index: Int, recipe: LorvaLinRecipe): Boolean {
        val list = get(cacheKey) ?: return false
        if (index !in list.indices) return false
        val updated = list.toMutableList()
        updated[index] = recipe
        // Re-putting the list also refreshes savedAt for the whole entry.
        put(cacheKey, updated)
        return true
    }

    // ---- internals -------------------------------------------------------

    private fun readJson(): JSONObject? = runCatching {
        // This return leaves readJson with null, so a missing or zero-length file counts as no
        // data.
        if (!file.exists() || file.length() <= 0L) return null
        JSONObject(file.readText())
    }.getOrNull()

    private fun writeJson(obj: JSONObject) {
        runCatching {
            val tmp = File(dir, "$FILE.tmp")
            tmp.writeText(obj.toString())
            // If rename fails, copy over the target and delete the temp file. Any exception is
            // swallowed, so the write may silently not happen.
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
        }
    }

    private fun recipesToJson(list: List<LorvaLinRecipe>): JSONArray =
        JSONArray().apply { list.forEach { put(it.toJson()) } }

    private companion object {
        private const val FILE = "cook_tonight.json"
    }
}
