package com.torleria.nativeapp.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken

import okhttp3.Request

import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the corpus from the server when online and from an on-disk cache when
 * offline.
 *
 * The payloads are cached to disk + ETagged: a cached copy keeps the app
 * working with no network, and the first successful fetch silently upgrades it.
 */
class CorpusRepository(context: Context, private val api: ApiClient) {
    private val appCtx = context.applicationContext
    private val cacheDir = File(appCtx.filesDir, "corpus").apply { mkdirs() }
    private val gson = Gson()

    private val resources = listOf(
        "recipe_index", "recipes", "chef_kb",
        "cooking_reference", "flavor_db", "sub_db"
    )

    @Volatile var recipeIndex: RecipeIndex? = null
    @Volatile var recipes: List<Recipe>? = null
    @Volatile var chefKb: ChefKb? = null
    @Volatile var cookingReference: CookingReference? = null
    @Volatile var flavorDb: Map<String, FlavorDbEntry>? = null
    @Volatile var subDb: Map<String, SubDbEntry>? = null

    /**
     * Signature of the payload last parsed per resource. It is length in the high 32 bits xor the
     * hashCode masked to 32 unsigned bits, so a negative hash cannot flip the length bits. For
     * example, length 3 gives 3 shl 32 = 12884901888 before the xor.
     */
    private val parsedSignature = ConcurrentHashMap<String, Long>()

    /** Cheap (length, hash) signature so warm-up only re-parses changed payloads. */
    private fun signature(text: String): Long =
        (text.length.toLong() shl 32) xor (text.hashCode().toLong() and 0xffffffffL)

    /** Foreground, SYNCHRONOUS read of the disk-cached flavor pairings (instant,
     *  works offline). Caches a non-empty result for reuse. */
    fun flavorDbSync(): Map<String, FlavorDbEntry> {
        // An empty result is never cached, so each call retries the disk until a non-empty copy
        // parses.
        flavorDb?.let { return it }
        val parsed = readDisk("flavor_db")?.let { runCatching { parseFlavor(it) }.getOrNull() }.orEmpty()
        if (parsed.isNotEmpty()) flavorDb = parsed
        return parsed
    }

    /** Foreground, SYNCHRONOUS read of the disk-cached recipes (instant, works
     *  offline). Caches a non-empty result and records its signature. */
    @Synchronized
    fun recipesSync(): List<Recipe> {
        recipes?.let { return it }
        val json = readDisk("recipes") ?: return emptyList()
        // A corrupt cache reads as empty and is not stored, so a later warmUp can still fill it.
        val all = runCatching { parseRecipes(json) }.getOrDefault(emptyList())
        // Recording the signature lets a warmUp that fetches identical text skip re-parsing.
        if (all.isNotEmpty()) { recipes = all; parsedSignature["recipes"] = signature(json) }
        return all
    }

    /** Disk-cached raw `sub_db` JSON object (no network). Read on every call;
     *  null when there is no cached copy or it is not a JSON object. */
    fun subDbRawSync(): JsonObject? {
        var raw: JsonObject? = null
        // Unreadable or invalid JSON leaves raw null instead of throwing.
        runCatching {
            readDisk("sub_db")?.let {
                val root = JsonParser.parseReader(StringReader(it))
                if (root.isJsonObject) raw = root.asJsonObject
            }
        }
        return raw
    }

    fun subDbSync(): Map<String, SubDbEntry> {
        subDb?.let { return it }
        val parsed = readDisk("sub_db")?.let { runCatching { parseSub(it) }.getOrNull() }.orEmpty()
        if (parsed.isNotEmpty()) subDb = parsed
        return parsed
    }

    /**
     * Unknown names count as not loaded, so they are never skipped.
     */
    private fun isLoaded(resource: String) = when (resource) {
        "recipe_index" -> recipeIndex != null
        "recipes" -> recipes != null
        "chef_kb" -> chefKb != null
        "cooking_reference" -> cookingReference != null
        "flavor_db" -> flavorDb != null
        "sub_db" -> subDb != null
        else -> false
    }

    private fun parseRecipes(json: String): List<Recipe> = parseRecipesJson(json, gson)

    private fun parseFlavor(json: String): Map<String, FlavorDbEntry> =
        gson.fromJson<Map<String, FlavorDbEntry>>(json, object : TypeToken<Map<String, FlavorDbEntry>>() {}.type)
            ?: emptyMap()

    private fun parseSub(json: String): Map<String, SubDbEntry> = parseSubDbJson(json, gson)

    private fun parseInto(resource: String, json: String) {
        when (resource) {
            // flavor_db keeps its full typed shape ({pairs:{..}}).
            "recipe_index" -> recipeIndex = gson.fromJson(json, RecipeIndex::class.java)
            "recipes" -> recipes = parseRecipes(json)
            "chef_kb" -> chefKb = gson.fromJson(json, ChefKb::class.java)
            "cooking_reference" -> cookingReference = gson.fromJson(json, CookingReference::class.java)
            "flavor_db" -> flavorDb = parseFlavor(json)
            "sub_db" -> subDb = parseSub(json)
        }
    }

    /** Populate a resource from the CURRENT disk cache if it isn't parsed yet
     *  (local-first, no network). */
    private fun parseFromDiskIfAbsent(resource: String) {
        // Disk or parse errors are swallowed, so the resource just stays unloaded.
        runCatching {
            if (isLoaded(resource)) return@runCatching
            val cached = readDisk(resource) ?: return@runCatching
            parseInto(resource, cached)
        }
    }

    /**
     * Fetches every resource (ETag → 304 reuses disk) and re-parses ONLY when
     * the payload actually changed. The network is used as a cache refresher;
     * on failure the disk copy is parsed instead.
     * Safe to call repeatedly; returns happily with the cache on failure.
     */
    fun warmUp() {
        // Each resource has its own runCatching, so one failure never stops the others.
        for (r in resources) {
            runCatching {
                val json = fetchText(r)
                val sig = signature(json)
                // Skip the re-parse when the signature is unchanged AND THIS
                // resource is actually parsed. isLoaded makes it self-healing per
                // resource: a partially-failed earlier warmUp can't leave one
                // resource unparsed while the others count as loaded.
                if (parsedSignature[r] == sig && isLoaded(r)) return@runCatching
                // The signature is stored only after the parse succeeds. A throwing parse leaves
                // the old one, and the next warmUp retries.
                parseInto(r, json)
                parsedSignature[r] = signature(json)
            }.onFailure {
                // fetchText already fell back to the disk cache (local-first). Parse
                // whatever is on disk (no-op if it is already parsed) so offline use
                // recovers and the next online pass catches up.
                parseFromDiskIfAbsent(r)
            }
        }
    }

    /**
     * Throws IOException only when the network gives nothing usable and no cached file exists.
     */
    private fun fetchText(resource: String): String {
        val cacheFile = File(cacheDir, "$resource.json")
        val cached = cacheFile.takeIf { it.exists() && it.length() > 0 }
        // An ETag is sent only when a non-empty cached file exists, so a 304 can be served from
        // disk.
        val etag = cached?.let { readEtag(resource) }

        val fresh: String? = runCatching {
            val request = Request.Builder()
                .url("https://pantry.example/api/corpus/$resource")
                .get()
                .apply { if (etag != null) header("If-None-Match", etag) }
                .build()
            api.client.newCall(request).execute().use { resp ->
                when {
                    resp.code == 304 -> readDisk(resource)
                    resp.isSuccessful -> {
                        val body = resp.body?.string()
                        // A blank body is neither written nor accepted, so the last good disk copy
                        // stays current.
                        if (!body.isNullOrBlank()) {
                            // The ETag is saved only after its body is written.
                            if (writeDisk(resource, body)) resp.header("ETag")?.let { writeEtag(resource, it) }
                        }
                        body
                    }
                    else -> null
                }
            }
        }.getOrNull()

        // A failed, non-2xx or blank fetch falls back to the disk copy.
        return fresh?.takeIf { it.isNotBlank() } ?: readDisk(resource)
            ?: throw IOException("Corpus '$resource' unavailable offline")
    }

    private fun readDisk(resource: String): String? = runCatching {
        // An empty file counts as no cache.
        File(cacheDir, "$resource.json").takeIf { it.exists() && it.length() > 0 }?.readText()
    }.getOrNull()

    private fun writeDisk(resource: String, text: String): Boolean =
        runCatching {
            val target = File(cacheDir, "$resource.json")
            // Writing to a temp file and renaming keeps readers from seeing a half-written
            // payload. Copying is the fallback when rename fails.
            val tmp = File(cacheDir, "$resource.json.tmp")
            tmp.writeText(text)
            if (!tmp.renameTo(target)) { tmp.copyTo(target, overwrite = true); tmp.delete() }
        }.isSuccess

    private fun readEtag(resource: String): String? = runCatching {
        // An empty ETag, or one of 128 or more characters, is discarded, so the request goes out
        // unconditionally.
        File(cacheDir, "$resource.etag").takeIf { it.exists() }?.readText()?.trim()
            ?.takeIf { it.isNotEmpty() && it.length < 128 }
    }.getOrNull()

    private fun writeEtag(resource: String, etag: String) {
        runCatching { File(cacheDir, "$resource.etag").writeText(etag.trim()) }
    }

    companion object {
        /** Parses the `/api/corpus/recipes` payload into [Recipe]s, flattening
         *  object steps to their `instruction`. `gson` is injectable. */
        fun parseRecipesJson(text: String, gson: Gson = Gson()): List<Recipe> {
            // Throws when the root is not an object; every caller wraps this in runCatching.
            val root = JsonParser.parseReader(StringReader(text)).asJsonObject
            // A missing "recipes" key yields an empty list.
            val arr = root.get("recipes") as JsonArray? ?: return emptyList()
            for (el in arr) {
                val obj = el.asJsonObject
                val steps = obj.get("steps")
                if (steps is JsonArray) {
                    val flat = JsonArray()
                    for (st in steps) {
                        if (st is JsonObject) {
                            val instr = st.get("instruction")
                            // append ONE element even for a missing/JsonNull instruction so
                            // the step indexes stay aligned; the empty string stands in for it.
                            flat.add(if (instr == null || instr.isJsonNull) JsonPrimitive("") else instr)
                        } else flat.add(st)
                    }
                    // Rewrites the tree in place before Gson maps it. For example,
                    // [{"instruction":"Chop"}, "Stir", {}] becomes ["Chop", "Stir", ""].
                    obj.add("steps", flat)
                }
            }
            val listType = object : TypeToken<List<Recipe>>() {}.type
            return gson.fromJson<List<Recipe>>(arr, listType) ?: emptyList()
        }

        /** Parses the raw substitution-db JSON object into the model type. */
        fun parseSubDbJson(text: String, gson: Gson = Gson()): Map<String, SubDbEntry> =
            gson.fromJson<Map<String, SubDbEntry>>(text, object : TypeToken<Map<String, SubDbEntry>>() {}.type) ?: emptyMap()
    }
}
