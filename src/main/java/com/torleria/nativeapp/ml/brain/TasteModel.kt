package com.torleria.nativeapp.ml.brain

import com.torleria.nativeapp.data.CatalogRecipe
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.exp

/**
 * Online personalization — logistic regression over recipe feature keys.
 *
 * Every feature of a recipe ([ChefKnowledge.RecipeFeatures] + catalog fields) becomes
 * a string key; the model keeps one weight per key and scores a dish as the sum of
 * its keys' weights. Each update squashes that sum through a logistic and takes one
 * stochastic-gradient step with a small weight decay towards the label (1 or 0).
 * Weights and the update count are persisted through [TasteStore].
 */
class TasteModel(private val store: TasteStore) {

    data class Weight(val key: String, val label: String, val weight: Double)

    private val weights = HashMap<String, Double>()
    var updateCount: Int = 0
        private set

    init {
        // Any load or parse failure is swallowed, so a missing or corrupt blob leaves the model
        // empty with updateCount = 0.
        runCatching {
            store.load()?.let {
                val o = JSONObject(it)
                o.optJSONObject("w")?.let { w -> w.keys().forEach { k -> weights[k] = w.optDouble(k, 0.0) } }
                updateCount = o.optInt("n", 0)
            }
        }
    }

    /**
     * Save failures are swallowed, and the in-memory weights stay authoritative.
     */
    private fun save() {
        runCatching {
            val w = JSONObject(); weights.forEach { (k, v) -> w.put(k, v) }
            store.save(JSONObject().put("w", w).put("n", updateCount).toString())
        }
    }

    fun features(r: CatalogRecipe, f: ChefKnowledge.RecipeFeatures): List<String> {
        val out = mutableListOf<String>()
        r.recipe.cuisine?.takeIf { it.isNotBlank() }?.let { out += "c:${it.lowercase()}" }
        r.recipe.category?.takeIf { it.isNotBlank() }?.let { out += "k:${it.lowercase()}" }
        out += "p:${f.protein}"
        (r.recipe.tags.orEmpty()).take(6).forEach { t ->
            if (t !in setOf("dinner", "weeknight", "classic", "family")) out += "t:$t"
        }
        // A flavor dimension counts only at 0.5 or above.
        ChefKnowledge.FLAVOR_DIMS.forEachIndexed { i, dim -> if (f.flavor[i] >= 0.5) out += "f:$dim" }
        f.minutes?.let { if (it <= 30) out += "q:quick" }
        if (f.diet["vegetarian"] == true) out += "d:vegetarian"
        return out
    }

    fun score(r: CatalogRecipe, f: ChefKnowledge.RecipeFeatures): Double =
        features(r, f).sumOf { weights[it] ?: 0.0 }

    /** One logistic step: y > 0 is a positive label, anything else a negative one. */
    fun update(r: CatalogRecipe, f: ChefKnowledge.RecipeFeatures, y: Int, rate: Double = 0.35) {
        val keys = features(r, f)
        val z = keys.sumOf { weights[it] ?: 0.0 }
        // With no learned weights z = 0, so p = 0.5 and a positive update moves each key by 0.35 ×
        // 0.5 = 0.175.
        val p = 1.0 / (1.0 + exp(-z))
        val target = if (y > 0) 1.0 else 0.0
        val decay = 0.01
        for (k in keys) {
            val w = weights[k] ?: 0.0
            // Decay pulls each touched weight 1% towards zero per update.
            val next = w + rate * (target - p) - decay * w
            // Near-zero weights are dropped to keep the map small. Others are clamped to ±3 and
            // rounded to four decimals, e.g. 3.21 → 3.0.
            if (abs(next) < 0.005) weights.remove(k)
            else weights[k] = (next.coerceIn(-3.0, 3.0) * 10000).let { Math.round(it) / 10000.0 }
        }
        updateCount += 1
        save()
    }

    /**
     * Only weights beyond ±0.2 are listed, strongest first.
     */
    fun top(count: Int, positive: Boolean = true): List<Weight> =
        weights.entries
            .filter { if (positive) it.value > 0.2 else it.value < -0.2 }
            .sortedBy { if (positive) -it.value else it.value }
            .take(count)
            .map {
                // The label drops the two-character prefix such as "c:" and turns hyphens into
                // spaces.
                Weight(
                    it.key,
                    if (it.key == "q:quick") "quick dishes" else it.key.drop(2).replace('-', ' '),
                    it.value,
                )
            }

    /** Forget every learned weight. */
    fun reset() {
        weights.clear()
        updateCount = 0
        // Unlike save(), store errors here propagate.
        store.save(null)
    }
}
