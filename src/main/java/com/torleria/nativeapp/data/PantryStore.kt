package com.torleria.nativeapp.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/**
 * A very small on-device store for the offline pantry, backed by a single JSON
 * file in the app's private storage. Pure local — no network, no cloud sync.
 */
class PantryStore(context: Context) {

  private val dir: File =
    File(context.applicationContext.filesDir, "local").apply { mkdirs() }
  private val file: File = File(dir, PANTRY_FILE)

  private fun readJson(): JSONObject? = runCatching {
    // A missing or empty file and unparseable JSON all come back as null, so callers treat each
    // one as "no data yet" and never see an exception.
    if (!file.exists() || file.length() <= 0) return null
    JSONObject(file.readText())
  }.getOrNull()

  private fun writeJson(obj: JSONObject) {
    // Any failure is swallowed, so a write that fails leaves the previous file in place without
    // telling the caller.
    runCatching {
      // The JSON goes to a sibling temp file first. The rename then swaps it in, so pantry.json is
      // never left half-written by a crash mid-write.
      val tmp = File(dir, "$PANTRY_FILE.tmp")
      tmp.writeText(obj.toString())
      if (!tmp.renameTo(file)) {
        tmp.copyTo(file, overwrite = true)
        tmp.delete()
      }
    }
  }

  fun loadAll(): List<PantryItem> {
    val obj = readJson() ?: return emptyList()
    val arr = obj.optJSONArray("items") ?: return emptyList()
    val out = ArrayList<PantryItem>(arr.length())
    for (i in 0 until arr.length()) {
      val o = arr.optJSONObject(i) ?: continue
      out.add(PantryItem.fromJson(o))
    }
    // Newest first. sortedByDescending is stable, so items with equal createdAt keep their file
    // order.
    return out.sortedByDescending { it.createdAt }
  }

  private fun writeAll(items: List<PantryItem>) {
    val arr = JSONArray()
    items.forEach { arr.put(it.toJson()) }
    // The existing root is re-read so that other top-level keys, such as the "recipes" cache,
    // survive when only "items" is replaced.
    val root = readJson() ?: JSONObject()
    root.put("items", arr)
    writeJson(root)
  }

  fun add(
    name: String,
    quantity: Double?,
    unit: String?,
    expiryEpochMillis: Long?,
  ): PantryItem {
    val current = loadAll().toMutableList()
    val item = PantryItem(
      id = UUID.randomUUID().toString(),
      name = name.trim(),
      quantity = quantity,
      unit = unit?.trim()?.ifBlank { null },
      expiryDate = expiryEpochMillis,
    )
    // Putting the item at the front only matters for the order on disk. loadAll re-sorts by
    // createdAt anyway.
    current.add(0, item)
    writeAll(current)
    return item
  }

  /**
   * Update an existing item in place. Returns true when the id was found and
   * rewritten, false when there's nothing to update (missing id, etc.). The
   * stored `createdAt` is preserved.
   */
  fun update(
    id: String,
    name: String,
    quantity: Double?,
    unit: String?,
    expiryEpochMillis: Long?,
  ): Boolean {
    val current = loadAll().toMutableList()
    val index = current.indexOfFirst { it.id == id }
    // For an unknown id, nothing is written.
    if (index < 0) return false
    val existing = current[index]
    current[index] = existing.copy(
      name = name.trim(),
      quantity = quantity,
      unit = unit?.trim()?.ifBlank { null },
      expiryDate = expiryEpochMillis,
    )
    writeAll(current)
    return true
  }

  fun delete(id: String) {
    // An unknown id still rewrites the file, with the same items.
    writeAll(loadAll().filterNot { it.id == id })
  }

  /**
   * Clear every pantry item at once (the digital equivalent of emptying the pantry bin).
   * Deletes the whole file, so the recipe cache stored in it goes too.
   */
  fun clear() {
    runCatching { file.delete() }
  }

  fun getCachedRecipes(cacheKey: String): String? {
    val root = readJson() ?: return null
    val cache = root.optJSONObject("recipes") ?: return null
    // A missing key and a blank stored value both read as a cache miss, so caching a blank string
    // is the same as caching nothing.
    val v = cache.optString(cacheKey, "")
    return v.takeUnless { it.isBlank() }
  }

  fun putCachedRecipes(cacheKey: String, json: String) {
    val root = readJson() ?: JSONObject()
    // A new "recipes" object is attached to root before the put, so the entry is included in the
    // write.
    val cache = root.optJSONObject("recipes") ?: JSONObject().also { root.put("recipes", it) }
    cache.put(cacheKey, json)
    writeJson(root)
  }

  fun clearRecipeCache() {
    // With no file there is nothing to remove, and no empty file gets created.
    val root = readJson() ?: return
    root.remove("recipes")
    writeJson(root)
  }

  private companion object {
    private const val PANTRY_FILE = "pantry.json"
  }
}
