/*
 * Turns a parsed chat turn into a ranked recipe deck or a text answer, or reports the turn as
 * unhandled with a reason so the caller can go elsewhere. `answer` parses the text, derives
 * session state from earlier `BrainMeta` entries, and either routes follow-up acts through
 * `followup` or builds fresh constraints for `search`. `search` filters the catalogue with
 * `passes`, loosening one constraint level at a time until enough recipes survive. It then scores
 * them with `scoreOne` and picks a varied top k. The reply builders format the results and attach
 * a `BrainMeta`, which later turns read back as their state.
 */
package com.torleria.nativeapp.ml.brain

import app.chat2.IngredientNormalizer
import com.torleria.nativeapp.data.CatalogRecipe
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Search and ranking, the follow-up state machine (refine / show more / similar / shuffle / why / relax)
 * and the deck composer, all run against [ChefKnowledge]. A turn it can't handle comes back unhandled
 * so the caller can fall back to chat.
 */
class ChefPlanner(val kb: ChefKnowledge) {

    /**
     * One candidate after scoring: the recipe, its precomputed features, the summed score, short
     * reason labels, and the ingredient coverage, which is null unless the user listed ingredients
     * on hand.
     */
    internal class Scored(
        val r: CatalogRecipe,
        val ft: ChefKnowledge.RecipeFeatures,
        val score: Double,
        val why: List<String>,
        val cov: ChefKnowledge.Coverage?
    )

    /**
     * `results` holds at most k diversified picks; `total` is how many recipes passed the final
     * filter level; `relaxed` names the constraints loosened to reach that level, in the order
     * they were loosened.
     */
    internal class SearchResult(val results: List<Scored>, val relaxed: List<String>, val total: Int)

    /**
     * Dimensions where a smaller value counts as an improvement; `deltaFn` returns reference minus
     * candidate for these, so the sign flips differently in `scoreOne` and `improvedCount`.
     */
    private val refMinus = setOf("time", "difficulty", "kcal", "cost")
    /**
     * Positions in the eight-value flavor vector; the same indices are hard-coded in `deltaFn`.
     */
    private val dimIndex = mapOf(
        "sweet" to 0, "sour" to 1, "salty" to 2, "umami" to 3,
        "spicy" to 4, "rich" to 5, "fresh" to 6, "smoky" to 7
    )

    private fun titleOf(uid: String): String =
        kb.byId[uid]?.displayTitle ?: uid

    /**
     * Formats minutes for display: 45 gives "45 min", 120 gives "2 h", 75 gives "1 h 15 min", and
     * null, zero or negative give a dash.
     */
    fun fmtMin(m: Int?): String {
        if (m == null || m <= 0) return "—"
        return when {
            m < 60 -> "$m min"
            m % 60 == 0 -> "${m / 60} h"
            else -> "${m / 60} h ${m % 60} min"
        }
    }

    /**
     * One-line summary for history text: title plus whichever of cuisine, time and calories are
     * known; unknown uids come back unchanged.
     */
    fun recipeLine(uid: String): String {
        val r = kb.byId[uid] ?: return uid
        val ft = kb.feats[uid]
        val bits = listOfNotNull(r.recipe.cuisine, ft?.minutes?.let { fmtMin(it) }, ft?.kcal?.let { "$it kcal" })
        return "${r.displayTitle} (${bits.joinToString(", ")})"
    }

    /**
     * Longer description used when handing a follow-up to the chat model; only the first 14
     * ingredients are listed, each as its non-blank amount, unit and name.
     */
    fun recipeBrief(uid: String): String {
        val r = kb.byId[uid] ?: return uid
        val ings = (r.recipe.ingredients ?: emptyList()).take(14)
            .joinToString("; ") { listOfNotNull(it.amount, it.unit, it.name).filter(String::isNotBlank).joinToString(" ") }
        val ft = kb.feats[uid]
        return "\"${r.displayTitle}\" (${r.recipe.cuisine ?: ""}, serves ${r.recipe.servings}, " +
            "${fmtMin(ft?.minutes)}). Ingredients: $ings."
    }

    // ───────── query ─────────

    private fun categoryMatches(r: CatalogRecipe, mealKeys: List<String>): Boolean {
        // A recipe matches if its category is in any requested meal's category set; for meals not
        // marked strict, sharing one tag with the meal definition is also enough. Unknown meal
        // keys are skipped.
        for (m in mealKeys) {
            val def = ChefBrain.MEALS[m] ?: continue
            if (r.recipe.category in def.cat) return true
            if (!def.strictCat) {
                val tags = def.tags
                if (tags.isNotEmpty() && tags.any { it in (r.recipe.tags ?: emptyList()) }) return true
            }
        }
        return false
    }

    private fun cuisineMatches(r: CatalogRecipe, c: Constraints): Boolean {
        // Accepts an exact cuisine match, or a lowercased requested cuisine found among the
        // recipe's tags.
        if (r.recipe.cuisine in c.cuisine) return true
        val tags = r.recipe.tags ?: emptyList()
        return c.cuisine.any { it.lowercase() in tags }
    }

    /**
     * Hard filter; `level` comes from the relaxation loop in `search`. Diet, avoid, macros and the
     * mild-spice rule apply at every level. Difficulty and method drop out from level 1, meal type
     * from level 3 and cuisine from level 4.
     */
    private fun passes(r: CatalogRecipe, ft: ChefKnowledge.RecipeFeatures, c: Constraints, level: Int, timeSlack: Double): Boolean {
        for (d in c.diet) if (ft.diet[d] != true) return false
        for (av in c.avoid) if (ft.units.any { ChefKnowledge.unitMatches(it, av.stems) }) return false
        for (mac in c.macros) {
            if (mac == "low-carb" && !ft.lowCarb) return false
            if (mac == "high-protein" && !ft.highProtein) return false
            if (mac == "light" && !ft.light) return false
        }
        val t = c.time
        if (t != null) {
            // A recipe with unknown time passes only if the limit is soft; a known time passes up
            // to max times slack, e.g. 30 × 1.35 = 40.5 minutes once level 2 raises the slack.
            t.max?.let { max -> if (if (ft.minutes == null) !t.soft else ft.minutes > max * timeSlack) return false }
            if (t.min != null && ft.minutes != null && ft.minutes < t.min) return false
        }
        if (level < 4 && c.cuisine.isNotEmpty() && !cuisineMatches(r, c)) return false
        if (level < 3 && c.meals.isNotEmpty()) {
            // Meals flagged weak never filter; if every requested meal is weak, the meal check is
            // skipped entirely.
            val strong = c.meals.filter { ChefBrain.MEALS[it]?.weak != true }
            if (strong.isNotEmpty() && !categoryMatches(r, strong)) return false
        }
        if (level < 1) {
            // Difficulty 1 keeps recipes rated 1 and difficulty 3 keeps recipes rated 2 or higher;
            // any other requested value does not filter.
            if (c.difficulty == 1 && ft.difficulty > 1) return false
            if (c.difficulty == 3 && ft.difficulty < 2) return false
            if (c.methods.isNotEmpty() && c.methods.none { it in ft.methods }) return false
        }
        if (c.flavor.isNotEmpty()) {
            // Only a request for less spice filters here; every other flavor preference affects
            // score, not eligibility.
            val spicyMild = c.flavor.firstOrNull { it.dim == "spicy" && it.dir < 0 }
            if (spicyMild != null && ft.spicy) return false
        }
        return true
    }

    private fun clamp(v: Double, a: Double, b: Double) = v.coerceIn(a, b)

    /**
     * Signed, roughly normalised change from the reference recipe to the candidate, clamped to ±1.
     * For time, kcal, difficulty and cost it is reference minus candidate, so a positive value
     * means the candidate is lower. For example, reference 40 min and candidate 20 min give
     * (40−20)/40 = 0.5. Floors on the divisor (20 min, 250 kcal, 6 ingredients) keep small
     * references from swinging to ±1. Missing numbers give 0, and unknown dimensions give null.
     */
    private fun deltaFn(dim: String, ft: ChefKnowledge.RecipeFeatures, ref: ChefKnowledge.RecipeFeatures): Double? = when (dim) {
        "time" -> if (ref.minutes != null && ft.minutes != null) clamp((ref.minutes - ft.minutes).toDouble() / max(ref.minutes, 20).toDouble(), -1.0, 1.0) else 0.0
        "kcal" -> if (ref.kcal != null && ft.kcal != null) clamp((ref.kcal - ft.kcal).toDouble() / max(ref.kcal, 250).toDouble(), -1.0, 1.0) else 0.0
        "difficulty" -> clamp((ref.difficulty - ft.difficulty).toDouble() / 2.0, -1.0, 1.0)
        "protein" -> if (ft.proteinG != null && ref.proteinG != null) clamp((ft.proteinG - ref.proteinG) / 30.0, -1.0, 1.0) else if (ft.highProtein) 0.4 else 0.0
        "cost" -> clamp((ref.nIng - ft.nIng).toDouble() / max(ref.nIng, 6).toDouble(), -1.0, 1.0)
        "sweet" -> ft.flavor[0] - ref.flavor[0]
        "sour" -> ft.flavor[1] - ref.flavor[1]
        "salty" -> ft.flavor[2] - ref.flavor[2]
        "umami" -> ft.flavor[3] - ref.flavor[3]
        "spicy" -> ft.flavor[4] - ref.flavor[4]
        "rich" -> ft.flavor[5] - ref.flavor[5]
        "fresh" -> ft.flavor[6] - ref.flavor[6]
        "smoky" -> ft.flavor[7] - ref.flavor[7]
        else -> null
    }

    /**
     * Per-search scoring context: `bm` holds text-match scores by slug, `ref` the focus recipe's
     * features, and `shown` the slugs to penalise by `shownPenalty`.
     */
    private class Ctx(
        val bm: Map<String, Double>?,
        val ref: ChefKnowledge.RecipeFeatures?,
        val focusId: String?,
        val similar: Boolean,
        val simWeight: Double?,
        val shown: Set<String>?,
        val shownPenalty: Double,
        val tasteOn: Boolean
    )

    /**
     * Additive score built from weighted parts. Each part also records a reason label when it
     * contributes clearly, and the labels are shown later as the card's "why".
     */
    private fun scoreOne(r: CatalogRecipe, ft: ChefKnowledge.RecipeFeatures, c: Constraints, ctx: Ctx): Scored {
        var s = 0.0
        val why = mutableListOf<String>()
        val tags = r.recipe.tags ?: emptyList()
        var cov: ChefKnowledge.Coverage? = null
        if (c.have.isNotEmpty()) {
            cov = kb.coverage(r.slug, c.have)
            // 55% weight on the share of listed ingredients used, plus 20% on the share of the
            // recipe's core covered. Example: 2 of 4 listed and 3 of 5 core give 0.5×0.55 +
            // 0.6×0.2 = 0.395.
            s += (cov.matched.size.toDouble() / c.have.size) * 0.55 +
                ((if (cov.core > 0) cov.covered.toDouble() / cov.core else 0.0) * 0.2)
            if (cov.matched.isNotEmpty()) why.add("uses " + cov.matched.take(3).joinToString(", ") { it.name })
        }
        ctx.bm?.get(r.slug)?.let { s += it * 0.45 }
        c.flavor.forEach { f ->
            val i = dimIndex[f.dim]
            if (i != null) {
                // A wish for more of a flavor rewards a high value; a wish for less rewards 1
                // minus the value. Each flavor is worth up to 0.14.
                s += (if (f.dir > 0) ft.flavor[i] else 1 - ft.flavor[i]) * 0.14
                if (f.dir > 0 && ft.flavor[i] >= 0.5) why.add(f.dim)
            }
        }
        if ("healthy" in c.macros) {
            // A "healthy" request adds up to 0.26: 0.12 for light, 0.08 for no frying, and up to
            // 0.06 scaled by freshness.
            s += (if (ft.light) 1 else 0) * 0.12 + (if ("fry" !in ft.methods) 1 else 0) * 0.08 + ft.flavor[6] * 0.06
            if (ft.light) why.add("light")
        }
        c.occasion.forEach { o ->
            val on = when (o) {
                "date" -> ft.difficulty >= 2 || "special-occasion" in tags
                "kids" -> ft.kids
                "party" -> tags.any { it == "party" || it == "appetizer" || it == "finger-food" } || r.recipe.category == "Appetizer"
                "comfort" -> tags.any { it == "comfort-food" || it == "comfort" } || r.recipe.category == "Soup"
                "prep" -> tags.any { it == "meal-prep" || it == "make-ahead" } || r.recipe.category == "Soup"
                "cheap" -> ft.nIng <= 7
                "summer" -> ft.flavor[6] >= 0.4 || "raw" in ft.methods || r.recipe.category == "Salad"
                else -> false
            }
            if (on) {
                s += 0.1
                // Each satisfied occasion adds 0.1 and a friendly label; an unknown occasion falls
                // back to its own key.
                why.add(mapOf("date" to "special", "kids" to "kid-friendly", "party" to "crowd-pleaser", "comfort" to "comforting", "prep" to "keeps well", "cheap" to "few ingredients", "summer" to "summery")[o] ?: o)
            }
        }
        if (c.methods.isNotEmpty() && c.methods.any { it in ft.methods }) s += 0.06
        /**
         * With a time cap, quicker recipes gain up to 0.07 linearly. Example: 15 min under a 30
         * min cap adds 0.5 × 0.07 = 0.035. Recipes at or over the cap add nothing.
         */
        c.time?.max?.let { max -> ft.minutes?.let { m -> s += (1 - clamp(m.toDouble() / max, 0.0, 1.0)) * 0.07 } }
        if (ctx.ref != null && c.deltas.isNotEmpty()) c.deltas.forEach { d ->
            deltaFn(d.dim, ft, ctx.ref)?.let { raw ->
                val v = if (d.dim in refMinus) (if (d.dir >= 0) -raw else raw) else (if (d.dir <= 0) -raw else raw)
                s += v * 0.4
                if (v > 0.15) why.add(ChefBrain.deltaLabel(d))
            }
        }
        /**
         * Similarity to the focus recipe counts only when a reference exists and the candidate is
         * not the focus itself. The default weight is 0.35 when none is given.
         */
        if (ctx.ref != null && ctx.focusId != null && ctx.focusId != r.slug) {
            val sim = kb.similarity(ctx.focusId, r.slug)
            s += (ctx.simWeight ?: 0.35) * sim
            if (ctx.similar && sim > 0.55) why.add("similar to " + titleOf(ctx.focusId))
        }
        if (ctx.tasteOn) {
            // logistic squash of the taste score, centred on zero
            val tb = 1.0 / (exp(-kb.taste.score(r, ft)) + 1.0) - 0.5
            // The logistic minus 0.5 lies strictly between −0.5 and 0.5, so taste moves the score
            // by less than ±0.1. The label needs the logistic above 0.62, which means a raw taste
            // score above about 0.49.
            s += tb * 0.2
            if (tb > 0.12) why.add("matches your taste")
        }
        /**
         * Outline recipes lose 0.18 unless their text match is above 0.6, so they rank lower
         * unless asked for by name.
         */
        if (ft.outline && ((ctx.bm?.get(r.slug) ?: 0.0) <= 0.6)) s -= 0.18
        if (ctx.shown != null && r.slug in ctx.shown) s -= ctx.shownPenalty
        return Scored(r, ft, s, why, cov)
    }

    /**
     * `min` is the pool size that stops relaxation; `exclude` is merged with `focusId` inside
     * `search`; `diversify` toggles the similarity penalty during picking.
     */
    class SearchOpts(
        val k: Int = 6, val min: Int = 3, val focusId: String? = null, val similar: Boolean = false,
        val simWeight: Double? = null, val shown: Set<String>? = null, val shownPenalty: Double = 0.25,
        val exclude: Collection<String> = emptyList(), val diversify: Boolean = true
    )

    /**
     * Title words singularised, minus common words and single letters. These drive the text match
     * and the weak-title check.
     */
    private fun textStems(c: Constraints) = IngredientNormalizer.singularWords(c.title).filter { it !in IngredientNormalizer.commonWords && it.length > 1 }

    /**
     * Needs nothing called before it, but the taste score joins only after at least three taste
     * updates.
     */
    private fun search(c: Constraints, opts: SearchOpts = SearchOpts()): SearchResult {
        val focusFt = opts.focusId?.let { kb.feats[it] }
        val stems = textStems(c)
        val ctx = Ctx(
            bm = if (stems.isNotEmpty()) kb.bm25(stems) else null,
            ref = focusFt, focusId = opts.focusId, similar = opts.similar, simWeight = opts.simWeight,
            shown = opts.shown, shownPenalty = opts.shownPenalty, tasteOn = kb.taste.updateCount >= 3
        )
        // The focus recipe is always excluded, so "similar" or "refine" never returns the recipe
        // it started from.
        val exclude = HashSet(opts.exclude).apply { opts.focusId?.let { add(it) } }
        var level = 0
        var timeSlack = 1.0
        val relaxed = mutableListOf<String>()
        var pool = emptyList<Scored>()
        // Repeats the scan at rising levels until at least `opts.min` recipes pass or level 5 is
        // reached. At level 5 only the never-relaxed filters remain.
        while (true) {
            val layer = mutableListOf<Scored>()
            for (r in kb.recipes) {
                if (r.slug in exclude) continue
                val ft = kb.feats[r.slug] ?: continue
                if (!passes(r, ft, c, level, timeSlack)) continue
                if (c.have.isNotEmpty()) {
                    // With ingredients listed, a recipe must use at least one of them or have a
                    // text score above 0.3. Without ingredients but with title words, it needs a
                    // text score above 0.12.
                    if (kb.coverage(r.slug, c.have).matched.isEmpty() && !((ctx.bm?.get(r.slug) ?: 0.0) > 0.3)) continue
                } else if (stems.isNotEmpty() && !((ctx.bm?.get(r.slug) ?: 0.0) > 0.12)) continue
                layer.add(scoreOne(r, ft, c, ctx))
            }
            pool = layer
            if (pool.size >= opts.min || level >= 5) break
            // each pass loosens one more constraint; levels with nothing to loosen are skipped
            level++
            if (level == 1) {
                // Level 1 is always tried; it adds a label only when difficulty or method was set,
                // naming difficulty when both were.
                if (c.difficulty != null || c.methods.isNotEmpty()) relaxed.add(if (c.difficulty != null) "difficulty" else "cooking method")
            } else if (level == 2) {
                // Example with only a cuisine set: level 1 reruns with no label, then level 2
                // finds no time cap, level 3 no meals, and level 4 drops cuisine and records
                // "cuisine". Three skipped levels cost no extra scan.
                if (c.time?.max != null) {
                    timeSlack = 1.35
                    relaxed.add("a little more time")
                } else level++
            }
            if (level == 3) {
                if (c.meals.isNotEmpty()) relaxed.add("meal type") else level++
            }
            if (level == 4) {
                if (c.cuisine.isNotEmpty()) relaxed.add("cuisine") else level++
            }
        }
        pool = pool.sortedByDescending { it.score }
        // greedy diversity (MMR-lite): prefer the next-best result that isn't a near-duplicate
        val picked = mutableListOf<Scored>()
        // Only the top max(4k, 20) candidates are considered, so 24 when k is 6. Each round takes
        // the highest score minus 0.3 times its closest similarity to anything already picked.
        val rest = pool.take(max(opts.k * 4, 20)).toMutableList()
        while (picked.size < opts.k && rest.isNotEmpty()) {
            var bestIndex = 0; var bestValue = -1e9
            for (i in rest.indices) {
                val sc = rest[i]
                var maxSim = 0.0
                for (p in picked) maxSim = max(maxSim, kb.similarity(sc.r.slug, p.r.slug))
                val v = sc.score - (if (opts.diversify) maxSim * 0.3 else 0.0)
                if (v > bestValue) {
                    bestValue = v
                    bestIndex = i
                }
            }
            picked.add(rest.removeAt(bestIndex))
        }
        // `total` counts the whole pool, not just the picks.
        return SearchResult(picked, relaxed, pool.size)
    }

    // ───────── composer ─────────

    private fun toEntries(sr: SearchResult, c: Constraints): List<DeckEntry> =
        sr.results.mapIndexed { i, s ->
            val cov = s.cov
            // Ingredient fields go on the card only when coverage was computed and ingredients
            // were asked for. Ranks are 1-based, and the card shows at most 3 distinct reasons and
            // 4 missing items.
            if (cov != null && c.have.isNotEmpty()) {
                DeckEntry(
                    s.r.slug, i + 1, s.why.distinct().take(3),
                    cov.matched.map { it.name }, cov.missing.take(4).map { it.name },
                    cov.covered, cov.core
                )
            } else {
                DeckEntry(s.r.slug, i + 1, s.why.distinct().take(3))
            }
        }

    /**
     * Keeps the current multi-item list when the recipe is already in it, so a detail answer about
     * one deck item does not drop the rest of the deck from state.
     */
    private fun keepList(st: BrainState, uid: String) = if (st.list.size > 1 && uid in st.list) st.list else listOf(uid)

    /**
     * The focus defaults to the first id, and `seed` and `plan` are only set by the meal-plan
     * reply.
     */
    private fun meta(kind: String, c: Constraints, st: BrainState, ids: List<String>, focus: String? = null, plan: List<String> = emptyList(), seed: Int = 0) =
        BrainMeta(kind, c, st.sticky, ids, focus ?: ids.firstOrNull(), plan, seed)

    /**
     * Suggestions are added in a fixed order and cut to the first five. A time of 15 min or less,
     * or a time with no max, gets no quicker suggestion.
     */
    private fun followupsFor(c: Constraints, entries: List<DeckEntry>?): List<Followup> {
        val f = mutableListOf<Followup>()
        if (c.time == null) f.add(Followup("Under 30 minutes", "make it under 30 minutes"))
        else if ((c.time.max ?: 0) > 15) f.add(Followup("Even quicker", "something quicker"))
        if (c.diet.none { it == "vegetarian" || it == "vegan" }) f.add(Followup("Make it vegetarian", "only vegetarian"))
        if (c.flavor.none { it.dim == "spicy" } && c.deltas.none { it.dim == "spicy" }) f.add(Followup("Spicier", "spicier please"))
        if (!entries.isNullOrEmpty()) f.add(Followup("More like #1", "more like the first one"))
        if ((entries?.size ?: 0) > 1) f.add(Followup("Compare these", "compare these"))
        f.add(Followup("Something different", "show me something different"))
        return f.take(5)
    }

    /**
     * Uses the "ways to cook with X + Y" wording only when ingredients are the sole constraint;
     * otherwise it counts picks and adds the described constraints or the quoted title.
     */
    private fun introFor(entries: List<DeckEntry>, c: Constraints, sr: SearchResult?, intro: String?): String {
        if (intro != null) return intro
        val n = entries.size
        var s = if (c.have.isNotEmpty() && c.diet.isEmpty() && c.time == null && c.meals.isEmpty() && c.cuisine.isEmpty())
            "$n way${if (n == 1) "" else "s"} to cook with " + c.have.take(3).joinToString(" + ") { it.name } + "."
        else {
            val desc = ChefBrain.describe(c)
            "$n pick${if (n == 1) "" else "s"}" + (if (desc.isNotEmpty()) " · $desc" else if (c.title.isNotEmpty()) " for “" + c.title + "”" else "") + "."
        }
        if (sr != null && sr.relaxed.isNotEmpty()) s += " Nothing matched every request, so I loosened: ${sr.relaxed.joinToString(", ")}."
        return s
    }

    /**
     * Returns null when the search found nothing, and callers turn that into an unhandled or
     * "no-results" outcome.
     */
    private fun deckReply(sr: SearchResult, c: Constraints, st: BrainState, intro: String?): BrainReply? {
        val entries = toEntries(sr, c)
        if (entries.isEmpty()) return null
        val ids = entries.map { it.uid }
        return BrainReply("search", introFor(entries, c, sr, intro), entries, followupsFor(c, entries), ChefBrain.chipsFor(c), meta("search", c, st, ids))
    }

    /**
     * Flattens a reply to plain text with numbered recipe lines.
     */
    fun historyText(reply: BrainReply): String {
        if (reply.deck.isEmpty()) return reply.text
        return reply.text + "\n" + reply.deck.joinToString("\n") { "${it.rank}. " + recipeLine(it.uid) }
    }

    /**
     * Every text-only reply has an empty deck and no chips; only its meta carries ids and focus
     * for the next turn.
     */
    private fun textReply(kind: String, text: String, c: Constraints, st: BrainState, ids: List<String>, focus: String?,
                          followups: List<Followup> = emptyList(), plan: List<String> = emptyList(), seed: Int = 0): BrainReply =
        BrainReply(kind, text, emptyList(), followups, emptyList(), meta(kind, c, st, ids, focus, plan, seed))

    // ───────── artifact builders ─────────

    private fun nutritionReply(uid: String, c: Constraints, st: BrainState): BrainReply? {
        // Returns null when the recipe, its features or its calories are missing.
        val r = kb.byId[uid] ?: return null
        val ft = kb.feats[uid] ?: return null
        val kcal = ft.kcal ?: return null
        // Energy shares come from grams at 4/4/9 kcal per gram, not from the kcal figure. Example:
        // 30 g protein, 50 g carbs and 20 g fat give 120+200+180 = 500, shown as 24%, 40% and 36%.
        // The floor of 1 keeps zero macros from dividing by zero.
        val p = (ft.proteinG ?: 0.0) * 4
        val carb = (ft.carbG ?: 0.0) * 4
        val fat = (ft.fatG ?: 0.0) * 9
        val tot = max(1.0, p + carb + fat)
        val sb = StringBuilder()
        sb.append("**${r.displayTitle}** — about **$kcal kcal** per serving")
        if (r.recipe.servings > 0) sb.append(" (serves ${r.recipe.servings})")
        sb.append(".\n\n| Macro | Grams | Share of energy |\n|---|---|---|\n")
        sb.append("| Protein | ${(ft.proteinG ?: 0.0).roundToInt()} g | ${(p / tot * 100).roundToInt()}% |\n")
        sb.append("| Carbs | ${(ft.carbG ?: 0.0).roundToInt()} g | ${(carb / tot * 100).roundToInt()}% |\n")
        sb.append("| Fat | ${(ft.fatG ?: 0.0).roundToInt()} g | ${(fat / tot * 100).roundToInt()}% |\n")
        val dietHints = kb.dietSummary(uid)
        if (dietHints.isNotEmpty())
            sb.append("\n_Looks ${dietHints.joinToString(", ")} from its ingredient names — a heuristic, not an allergy guarantee._")
        return textReply("nutrition", sb.toString(), c, st, keepList(st, uid), uid,
            listOf(Followup("Something lighter", "something lighter"), Followup("More protein", "more protein"), Followup("Shopping list", "what do I need to buy")))
    }

    private fun timeReply(uid: String, c: Constraints, st: BrainState): BrainReply {
        // `getValue` throws if the uid is unknown; the `followup` path reaches this only after
        // checking `kb.byId`.
        val r = kb.byId.getValue(uid)
        val d = r.recipe
        val parts = mutableListOf<String>()
        if (d.prepTime > 0) parts.add("${fmtMin(d.prepTime)} prep")
        if (d.cookTime > 0) parts.add("${fmtMin(d.cookTime)} cooking")
        val ft = kb.feats[uid]
        // Prep and cook parts are listed only when positive, while the headline uses the feature
        // minutes.
        val detail = if (parts.isNotEmpty()) " — " + parts.joinToString(" + ") else ""
        return textReply("timeq", "**${r.displayTitle}** takes about **${fmtMin(ft?.minutes)}**$detail.",
            c, st, keepList(st, uid), uid, listOf(Followup("Something quicker", "something quicker"), Followup("Start cooking", "start cooking it")))
    }

    /**
     * The first matching pattern wins, in the order Meat, Seafood, Dairy & eggs, Spices, Pantry;
     * anything unmatched goes to Produce. The seafood pattern has no closing word boundary, so
     * "anchovies" matches the "anchov" prefix.
     */
    private fun aisleOf(name: String): String {
        val n = IngredientNormalizer.normalize(name)
        return when {
            Regex("\\b(chicken|beef|pork|lamb|turkey|bacon|sausage|ham|steak|duck|mince)\\b").containsMatchIn(n) -> "Meat"
            Regex("\\b(fish|salmon|tuna|shrimp|prawn|cod|crab|mussel|clam|scallop|squid|anchov)").containsMatchIn(n) -> "Seafood"
            Regex("\\b(milk|cheese|butter|cream|yogurt|yoghurt|egg|eggs|parmesan|mozzarella|feta|ricotta)\\b").containsMatchIn(n) -> "Dairy & eggs"
            Regex("\\b(salt|pepper|cumin|paprika|cinnamon|oregano|thyme|chili powder|turmeric|spice|garam|nutmeg|cayenne|bay|seasoning|vanilla)\\b").containsMatchIn(n) -> "Spices"
            Regex("\\b(flour|sugar|rice|pasta|noodle|oil|vinegar|sauce|stock|broth|beans|lentil|chickpea|tomato paste|canned|honey|syrup|bread|tortilla|oats|quinoa|couscous|baking)\\b").containsMatchIn(n) -> "Pantry"
            else -> "Produce"
        }
    }

    /**
     * Mutable merge record: `amount` grows as recipes repeat the ingredient, and `uses` counts the
     * occurrences.
     */
    private class Item(val name: String, var amount: String, var uses: Int, val staple: Boolean)

    private fun shoppingReply(uids: List<String>, c: Constraints, st: BrainState, title: String): BrainReply {
        /**
         * Keyed by the normalised ingredient key, so the same item across recipes collapses into
         * one line. The display name and staple flag come from the first occurrence.
         */
        val items = LinkedHashMap<String, Item>()
        for (uid in uids) {
            val r = kb.byId[uid] ?: continue
            for (ing in (r.recipe.ingredients ?: emptyList())) {
                val info = ChefKnowledge.ingredientUnit(ing.name ?: "")
                // Ingredients whose name yields no key are left off the list.
                if (info.key.isEmpty()) continue
                val key = info.key
                var qty = listOfNotNull(ing.amount, ing.unit).filter { it.isNotBlank() }.joinToString(" ")
                val item = items.getOrPut(key) { Item(ing.name ?: "", qty, 0, info.staple) }
                item.uses++
                if (item.uses > 1 && qty.isNotEmpty()) {
                    // Later non-empty amounts are joined with " + ". For example, 2 cloves and
                    // then 3 cloves of garlic give "2 cloves + 3 cloves"; amounts are not added
                    // up.
                    qty = if (item.amount.isNotEmpty()) "${item.amount} + $qty" else qty
                    item.amount = qty
                }
            }
        }
        /**
         * The pre-seeded map fixes the aisle order, and empty aisles are skipped when printing.
         */
        val aisles = linkedMapOf("Produce" to mutableListOf<Item>(), "Meat" to mutableListOf(), "Seafood" to mutableListOf(),
            "Dairy & eggs" to mutableListOf(), "Pantry" to mutableListOf(), "Spices" to mutableListOf())
        items.values.forEach { aisles.getOrPut(aisleOf(it.name)) { mutableListOf() }.add(it) }
        /**
         * The headline count leaves out pantry staples, though they are still listed.
         */
        val total = items.size - items.values.count { it.staple }
        val sb = StringBuilder()
        sb.append("**Shopping list" + (if (title.isNotEmpty()) " — $title" else "") + "** ($total items")
        if (uids.size > 1) sb.append(" for ${uids.size} recipes")
        sb.append(")\n")
        for ((aisle, list) in aisles) {
            if (list.isEmpty()) continue
            sb.append("\n**$aisle**\n")
            // Within an aisle, staples go last, then items are ordered by uses across recipes,
            // most first, then by name.
            list.sortedWith(compareBy<Item> { it.staple }.thenByDescending { it.uses }.thenBy { it.name }).forEach { item ->
                sb.append("- ")
                if (item.amount.isNotEmpty()) sb.append(item.amount).append(' ')
                sb.append(item.name)
                if (item.staple) sb.append(" _(pantry)_")
                sb.append('\n')
            }
        }
        /**
         * A single recipe keeps the current deck list; several recipes become the list themselves.
         */
        return textReply("shopping", sb.toString().trimEnd(), c, st,
            if (uids.size == 1) keepList(st, uids[0]) else uids, uids.firstOrNull(),
            listOf(Followup("Start cooking", "start cooking it"), Followup("Something cheaper", "something with fewer ingredients")))
    }

    private fun compareReply(uids: List<String>, c: Constraints, st: BrainState): BrainReply {
        val sb = StringBuilder()
        // Builds a markdown table with one column per recipe. The ordinal words in the follow-ups
        // cover three columns, matching the caller's limit of three.
        sb.append("| | " + (uids.mapIndexed { i, _ -> "#${i + 1} " + titleOf(uids[i]) }).joinToString(" | ") + " |\n")
        sb.append("|---|" + uids.joinToString("|") { "---" } + "|\n")
        fun row(label: String, vals: List<String?>) {
            sb.append("| $label | " + vals.map { it ?: "—" }.joinToString(" | ") + " |\n")
        }
        row("Time", uids.map { fmtMin(kb.feats[it]?.minutes) })
        row("Calories", uids.map { kb.feats[it]?.kcal?.let { k -> "$k kcal" } })
        row("Protein", uids.map { kb.feats[it]?.proteinG?.let { g -> "${g.roundToInt()} g" } })
        row("Difficulty", uids.map { kb.byId[it]?.recipe?.difficulty })
        row("Ingredients", uids.map { (kb.feats[it]?.nIng ?: 0).toString() })
        row("Cuisine", uids.map { kb.byId[it]?.recipe?.cuisine })
        // Recipes with unknown time or calories are treated as the largest possible value, so they
        // win only if every recipe lacks the value.
        val fastest = uids.minByOrNull { kb.feats[it]?.minutes ?: Int.MAX_VALUE }
        val lightest = uids.minByOrNull { kb.feats[it]?.kcal ?: Int.MAX_VALUE }
        sb.append("\nQuickest: **${fastest?.let { titleOf(it) }}**. Lightest: **${lightest?.let { titleOf(it) }}**.")
        val focus = uids.firstOrNull()
        val followups = uids.mapIndexed { i, _ -> Followup("Open #${i + 1}", "show me the " + listOf("first", "second", "third")[i] + " one") }
        return textReply("compare", sb.toString(), c, st, uids, focus, followups)
    }

    /**
     * Returns null for an unknown uid. The `cook` flag only changes the reply kind; the sheet
     * itself is the same.
     */
    private fun sheetReply(uid: String, c: Constraints, st: BrainState, cook: Boolean): BrainReply? {
        val rec = kb.byId[uid] ?: return null
        val d = rec.recipe
        val sb = StringBuilder()
        sb.append("### ${rec.displayTitle}\n")
        sb.append("Serves: ${d.servings} · " + fmtMin(kb.feats[uid]?.minutes) + (d.difficulty?.let { " · $it" } ?: "") + "\n\n")
        d.description?.takeIf { it.isNotBlank() }?.let { sb.append(it).append("\n\n") }
        sb.append("### Ingredients\n")
        for (ing in (d.ingredients ?: emptyList())) {
            sb.append("- " + listOfNotNull(ing.amount, ing.unit, ing.name).filter { it.isNotBlank() }.joinToString(" "))
            ing.notes?.takeIf { it.isNotBlank() }?.let { sb.append(", $it") }
            sb.append('\n')
        }
        sb.append("\n### Method\n")
        (d.steps ?: emptyList()).filter { it.isNotBlank() }.forEachIndexed { i, s -> sb.append("${i + 1}. $s\n") }
        val ft = kb.feats[uid]
        if (ft != null && ft.outline) sb.append("\n_This is an outline recipe — ask the chef for a fuller method._")
        val kind = if (cook) "cook" else "recipe"
        return BrainReply(kind, sb.toString().trimEnd(), listOf(DeckEntry(uid, 1)),
            listOf(Followup("Scale it", "make it for 6 people"), Followup("Shopping list", "what do I need to buy"), Followup("Lighter version", "something lighter")),
            emptyList(), meta(kind, c, st, keepList(st, uid), uid))
    }

    private fun planReply(c: Constraints, st: BrainState, days: Int, seed: Int): BrainReply? {
        // Plans default to dinner. Diversity is switched off here because the day-filling loop
        // below spreads protein and cuisine itself.
        val pc = if (c.meals.isEmpty()) c.copy(meals = listOf("dinner")) else c
        val sr = search(pc, SearchOpts(k = 24, min = days, diversify = false))
        // With a nonzero seed, each result is given the next value of a multiply-and-modulo
        // sequence started at the seed and sorted by it. The same seed therefore always gives the
        // same order, and seed 0 keeps score order.
        val shuffled = if (seed == 0) sr.results else {
            var st2 = seed.toLong()
            val keyed = sr.results.associateWith { st2 = st2 * 16807 % 2147483647; st2 }
            sr.results.sortedBy { keyed[it] }
        }
        val picked = mutableListOf<Scored>()
        val proteinUsed = HashMap<String?, Int>()
        val cuisineUsed = HashMap<String, Int>()
        // Pass 0 allows each protein once (a null protein shares one bucket) and each cuisine
        // twice. Pass 1 fills the remaining days from whatever is left, ignoring both caps.
        for (strict in 0..1) {
            for (s in shuffled) {
                if (picked.size >= days) break
                if (s in picked) continue
                val pr = s.ft.protein
                val cui = s.r.recipe.cuisine ?: ""
                if (strict == 0) {
                    if ((proteinUsed[pr] ?: 0) >= 1) continue
                    if ((cuisineUsed[cui] ?: 0) >= 2) continue
                }
                picked.add(s); proteinUsed[pr] = (proteinUsed[pr] ?: 0) + 1; cuisineUsed[cui] = (cuisineUsed[cui] ?: 0) + 1
            }
        }
        // Fails when fewer than min(days, 3) dinners are found; for a 5-day request, 3 picks are
        // enough to answer.
        if (picked.size < min(days, 3)) return null
        val totalMin = picked.sumOf { it.ft.minutes ?: 0 }
        val cuisineSet = picked.map { it.r.recipe.cuisine }.toSet()
        val desc = ChefBrain.describe(pc).let { if (it.isNotEmpty()) " · $it" else "" }
        val lines = picked.mapIndexed { i, s -> "- **${WEEKDAYS[i % 7]}:** ${s.r.displayTitle} (${fmtMin(s.ft.minutes)})" }.joinToString("\n")
        // The average uses integer division, and recipes with unknown time count as 0 minutes.
        val text = "**${picked.size}-day dinner plan**$desc\n\n$lines\n\nAbout ${fmtMin(totalMin / picked.size)} a night on average, ${cuisineSet.distinct().size} cuisines."
        val deck = picked.mapIndexed { i, s -> DeckEntry(s.r.slug, i + 1, listOf(WEEKDAYS[i % 7])) }
        val ids = picked.map { it.r.slug }
        // The ids and seed stored in meta let a later "shuffle" rebuild the plan with a new seed
        // and the same length.
        return BrainReply("plan", text, deck,
            listOf(Followup("Shopping list", "shopping list for the plan"), Followup("Shuffle the plan", "shuffle the plan"), Followup("Make it vegetarian", "plan $days vegetarian dinners")),
            ChefBrain.chipsFor(pc), meta("plan", pc, st, ids, ids.firstOrNull(), ids, seed))
    }

    /**
     * Lists learned preferences only after three taste updates; before that it answers with the
     * fixed not-yet-learned text.
     */
    private fun tasteReply(c: Constraints, st: BrainState): BrainReply {
        val liked = kb.taste.top(6, true)
        val text = if (kb.taste.updateCount < 3)
            "I haven't learned your taste yet — open, save or cook a few recipes and I'll start adapting. It all stays on this phone."
        else {
            val disliked = kb.taste.top(3, false)
            val sb = StringBuilder("**What I've learned about your taste**\n\nLeaning towards: ")
                .append(liked.joinToString(", ") { it.label }).append(".")
            if (disliked.isNotEmpty()) sb.append("\nLess keen on: ").append(disliked.joinToString(", ") { it.label }).append(".")
            sb.append("\n\n_Learned on this phone only, from recipes you open, save and cook._")
            sb.toString()
        }
        return textReply("taste", text, c, st, emptyList(), null,
            listOf(Followup("Pick something for me", "surprise me")))
    }

    private val acks = listOf("Anytime — happy cooking!", "Glad that helps. Want to go one step further?",
        "Great — shout if you want a twist on it.", "Lovely. Here's what I'd do next:")

    /**
     * Offers recipe actions only if the focused uid still exists in the catalogue; otherwise it
     * offers discovery prompts.
     */
    private fun ackReply(c: Constraints, st: BrainState): BrainReply {
        val followups = if (st.focus != null && kb.byId[st.focus] != null)
            listOf(Followup("Start cooking", "start cooking it"), Followup("Shopping list", "what do I need to buy"), Followup("Nutrition", "how many calories in it"))
        else listOf(Followup("Pick something for me", "surprise me"), Followup("Quick dinner ideas", "quick dinner ideas"))
        return textReply("ack", acks.random(), c, st, st.list, st.focus, followups)
    }

    // ───────── answer(): the follow-up state machine ─────────

    private val acts = setOf("transform", "refine", "another", "similar", "show", "cook", "nutrition", "timeq", "shop", "pair", "compare", "relax", "why", "taste", "ack", "shuffle")

    /**
     * For fresh turns there is no reference recipe, so comparative words become absolute filters,
     * and the deltas are cleared. Example: "quicker" with no time set becomes a soft 30 min cap,
     * and "less spicy" becomes a wish for less spice.
     */
    private fun deltasToConstraints(c: Constraints): Constraints {
        var out = c
        out.deltas.forEach { d ->
            if (d.dim == "time" && d.dir < 0 && out.time == null) out = out.copy(time = TimeLimit(30, null, "≤ 30 min", true))
            if (d.dim == "kcal" && d.dir < 0 && "light" !in out.macros && "healthy" !in out.macros) out = out.copy(macros = out.macros + "healthy")
            if (d.dim == "spicy" && out.flavor.none { it.dim == "spicy" }) out = out.copy(flavor = out.flavor + Dim("spicy", d.dir))
            if (d.dim == "protein" && d.dir > 0 && "high-protein" !in out.macros) out = out.copy(macros = out.macros + "high-protein")
            if (d.dim == "difficulty" && d.dir < 0 && out.difficulty == null) out = out.copy(difficulty = 1)
        }
        return out.copy(deltas = emptyList())
    }

    /**
     * Scaling requests are always passed on as unhandled. That covers a scaling verb, or a
     * servings count with a reference and nothing else asked, or a short "for N" phrasing of at
     * most four tokens.
     */
    private fun isScaleIntent(f: Frame): Boolean {
        if (Regex("\\b(double|triple|halve|half the|scale|resize|multiply|quadruple)\\b").containsMatchIn(f.q)) return true
        if (f.servings != null && (f.refs.pronoun || f.refs.demonstr) && f.have.isEmpty() && f.diet.isEmpty() && f.time == null) return true
        if (f.servings != null && Regex("^(for|make (it|this) for)\\s").containsMatchIn(f.q) && f.tokens <= 4) return true
        return false
    }

    /**
     * Non-questions always count as seeking recipes. A question counts only if it matches one of
     * the suggestion or capability patterns.
     */
    private fun isRecipeSeeking(f: Frame): Boolean {
        if (!f.question) return true
        val q = f.q
        return Regex(
            "^(what|which) (can|could|should|would) (i|we) (make|cook|prepare|whip up|do with|have)|" +
            "^(what|which)( [a-z]+){0,3} (recipes?|dish(?:es)?|meals?|dinners?|lunch(?:es)?|ideas?)\\b|" +
            "\\b(any|got any|do you have|can you (?:suggest|recommend|find)|could you (?:suggest|recommend|find)|suggest|recommend)\\b|" +
            "^(what'?s|whats) (a |an )?(good|quick|easy|simple|healthy)|^(what|how) about\\b|^can i (make|cook)\\b"
        ).containsMatchIn(q)
    }

    enum class Phase { FOLLOWUP, FRESH, ALL }

    /**
     * The combined turn entry point. [phase] splits the work: FOLLOWUP handles turns that continue
     * a live session, FRESH authors new turns, ALL does both.
     */
    fun answer(text: String, history: List<BrainMeta>, phase: Phase = Phase.ALL, now: Calendar = Calendar.getInstance()): BrainResult {
        // Order matters: empty and scaling turns leave first, then live-session follow-ups, then
        // the fresh path. A fresh turn can still be handed off as other-lane, knowledge-question,
        // weak-title or no-results.
        val f = ChefBrain.parse(text, kb)
        val st = BrainState.derive(history)
        if (f.q.isEmpty()) return BrainResult(false, null, f, null, null)
        if (isScaleIntent(f)) return BrainResult(false, null, f, "scale-intent", null)
        var act = f.act
        val c0 = st.constraints
        val runFollowups = phase == Phase.FOLLOWUP || phase == Phase.ALL
        val runFresh = phase == Phase.FRESH || phase == Phase.ALL
        // A plain search that looks like a tweak of the current results is treated as "refine",
        // unless it sets sticky preferences.
        if (runFollowups && st.hasContext && (act == "find" || act == null) && ChefBrain.looksLikeRefinement(f) && !f.sticky) act = "refine"
        if (runFollowups && st.hasContext && act != null && act in acts) {
            val fu = followup(f, st, act)
            // A follow-up the builders cannot answer returns a rewritten prompt that names the
            // referenced recipe. That prompt is null when the turn names no recipe.
            return if (fu != null) BrainResult(true, fu, f, act, null) else BrainResult(false, null, f, "followup-unhandled", rewriteForLlm(f, st))
        }
        // "ack" without a session is answered here; "taste" is answered with or without a session.
        if (runFollowups && !st.hasContext && act == "ack") return BrainResult(true, ackReply(c0, st), f, "ack", null)
        if (runFollowups && act == "taste") return BrainResult(true, tasteReply(c0, st), f, "taste", null)
        if (!runFresh) return BrainResult(false, null, f, null, null)
        if (otherLane.any { it.containsMatchIn(f.q) }) return BrainResult(false, null, f, "other-lane", null)
        if (act == "plan" || f.acts.any { it.type == "plan" }) {
            val days = planDays(f)
            val constraints = ChefBrain.mergeConstraints(Constraints(), f, false, st.sticky)
            val r = planReply(constraints, st, days, 0)
            return if (r != null) BrainResult(true, r, f, "plan", null) else BrainResult(false, null, f, "plan-empty", null)
        }
        // Only these act types lead to a deck; anything else found by the parser is passed on
        // unhandled.
        val base = f.acts.firstOrNull { it.type in setOf("find", "surprise", "refine", "another", "similar") }
        if (base == null) return BrainResult(false, null, f, null, null)
        // Capability questions ("what can I cook?", "any quick ideas?") seek recipes even
        // with a question mark — only true knowledge questions are handed on
        if (f.question && !isRecipeSeeking(f)) return BrainResult(false, null, f, "knowledge-question", null)
        // Apart from "surprise", a turn needs a content slot or a comparative word to be worth
        // searching.
        if (base.type != "surprise" && !ChefBrain.hasContentSlot(f) && f.comparative.isEmpty()) return BrainResult(false, null, f, null, null)
        // sticky memory: diets and avoids from a sticky turn persist into later turns
        var sticky = st.sticky
        if (f.sticky) {
            // Sticky diets are merged without duplicates, and a new avoid is added only if its key
            // is not already stored.
            val diet = (sticky.diet + f.diet).distinct()
            val newAv = f.avoid.filter { a -> sticky.avoid.none { b -> b.key() == a.key() } }
            sticky = Sticky(diet, sticky.avoid + newAv.map { IngRef(it.stems, it.name) })
        }
        val st1 = st.copy(sticky = sticky)
        var constraints = deltasToConstraints(ChefBrain.mergeConstraints(Constraints(), f, false, sticky))
        if (base.type == "surprise" && constraints.meals.isEmpty()) {
            val h = now.get(Calendar.HOUR_OF_DAY)
            // Surprise turns without a meal pick one by hour: before 11 breakfast, before 15
            // lunch, else dinner. For example, 14:30 gives lunch.
            constraints = constraints.copy(meals = listOf(if (h < 11) "breakfast" else if (h < 15) "lunch" else "dinner"))
        }
        // Deltas are not counted because `deltasToConstraints` has already folded them into other
        // fields.
        val nConstraints = constraints.have.size + constraints.diet.size + constraints.macros.size + constraints.cuisine.size + constraints.meals.size +
            (if (constraints.time != null) 1 else 0) + constraints.flavor.size + constraints.methods.size +
            constraints.occasion.size + (if (constraints.title.isNotEmpty()) 1 else 0) + (if (constraints.difficulty != null) 1 else 0)
        if (nConstraints == 0) return BrainResult(false, null, f, null, null)
        val sr = search(constraints, SearchOpts(k = 6))
        // A bare title query must match a recipe's name or tags; with ingredients on hand the title is just context.
        if (constraints.title.isNotEmpty() && constraints.have.isEmpty() && sr.results.isNotEmpty() && !strongText(constraints, sr))
            return BrainResult(false, null, f, "weak-title", null)
        var intro: String? = null
        if (f.sticky && f.diet.isNotEmpty())
            intro = "Got it — I'll keep everything " + f.diet.joinToString(" & ") + " from now on." + (if (sr.results.isNotEmpty()) " Here are a few to start." else "")
        if (base.type == "surprise" && intro == null) {
            val mealWord = when (constraints.meals.firstOrNull()) {
                "breakfast" -> "this morning"
                "lunch" -> "lunch"
                else -> "tonight"
            }
            intro = "Picked for $mealWord" + (if (kb.taste.updateCount >= 3) " — leaning on what you tend to like." else " — a varied mix to spark an idea.")
        }
        val reply = deckReply(sr, constraints, st1, intro) ?: return BrainResult(false, null, f, "no-results", null)
        return BrainResult(true, reply, f, "find", null)
    }

    /** A bare title query is only acted on when the top recipe's name or tags match it. */
    private fun strongText(c: Constraints, sr: SearchResult): Boolean {
        // Returns true when the query has no title words, and false when there are results to
        // check and none match. A match means a query stem appears among the top result's
        // singularised title words or singularised tags.
        val stems = textStems(c)
        if (stems.isEmpty()) return true
        val top = sr.results.firstOrNull() ?: return false
        val name = IngredientNormalizer.singularWords(top.r.displayTitle).toMutableSet()
        val tagStems = (top.r.recipe.tags ?: emptyList()).map { IngredientNormalizer.singularize(it) }
        name.addAll(tagStems)
        return stems.any { it in name }
    }

    private fun planDays(f: Frame): Int {
        // Takes a digit or the words three to seven that appear shortly before day, dinner, meal,
        // night or lunch. The result is clamped to 2–7, so "10 dinners" plans 7; with no match it
        // plans 5.
        Regex("\\b(\\d+|three|four|five|six|seven)\\b(?:\\s+[a-z-]+){0,2}?\\s*(?:-)?\\s*(?:day|days|dinners?|meals?|nights?|lunch(?:es)?)\\b").find(f.q)?.let { m ->
            val num = m.groupValues[1].toIntOrNull() ?: mapOf("three" to 3, "four" to 4, "five" to 5, "six" to 6, "seven" to 7)[m.groupValues[1]]
            if (num != null) return num.coerceIn(2, 7)
        }
        return 5
    }

    private fun followup(f: Frame, st: BrainState, act: String): BrainReply? {
        val c = st.constraints
        // The referenced recipe is the one the turn names, else the current focus, else the first
        // listed item; it can still be null.
        val ref = ChefBrain.resolveRef(f, st, kb) ?: st.focus ?: st.list.firstOrNull()
        // Branches that return handle the act outright. "refine", "another" and "similar" fall
        // through to the re-search below.
        when (act) {
            "refine", "another", "similar" -> {}
            "ack" -> return ackReply(c, st)
            "why" -> {
                val desc = ChefBrain.describe(c)
                return textReply("why", "I matched **" + (if (desc.isEmpty()) "your request" else desc) +
                    "** against the on-device recipe library, ranked by how many of your ingredients each recipe uses, " +
                    "how well it fits your limits, and (once I've seen a few of your choices) your own taste. " +
                    "Diet and allergy rules are never loosened.", c, st, st.list, st.focus, followupsFor(c, null))
            }
            "relax" -> {
                val target = ChefBrain.relaxTarget(f)
                val nc = ChefBrain.relaxConstraint(c, target)
                // Relaxing a diet or an avoid also drops it from the sticky preferences.
                var ns = st.sticky
                // Sticky entries are matched by the same "diet:" and "avoid:" strings the relax
                // target uses.
                if (target.startsWith("diet:")) ns = ns.copy(diet = ns.diet.filter { "diet:$it" != target })
                if (target.startsWith("avoid:")) ns = ns.copy(avoid = ns.avoid.filter { "avoid:${it.key()}" != target })
                val sr = search(nc, SearchOpts(k = 6))
                val msg = if (target == "all") "Cleared every filter — fresh picks:" else "Dropped that filter. Updated picks:"
                return deckReply(sr, nc, st.copy(sticky = ns), msg)
            }
            "taste" -> return tasteReply(c, st)
            "shuffle" -> {
                val lastMeta = st.last ?: return null
                if (lastMeta.plan.isEmpty()) return null
                // The previous seed plus 13, starting from 7 when no seed was stored. So the first
                // shuffle uses 20, the next 33, and so on; the length is the previous plan's
                // length with a minimum of three.
                val seed = (lastMeta.seed.takeIf { it != 0 } ?: 7) + 13
                val r = planReply(c, st, max(3, lastMeta.plan.size), seed)
                return r?.copy(text = "A fresh shuffle:\n\n" + r.text)
            }
            "transform" -> return null
            else -> {
                if (ref == null || kb.byId[ref] == null) return null
                return when (act) {
                    "nutrition" -> nutritionReply(ref, c, st)
                    "cook", "show" -> sheetReply(ref, c, st, act == "cook")
                    "shop" -> {
                        // Words like "plan" or "all of them" widen the list to the last plan's
                        // ids, else the current list. It narrows to one recipe otherwise, and at
                        // most seven recipes are merged.
                        var plan = if (Regex("\\b(plan|week|all of them|all|these|both)\\b").containsMatchIn(f.q))
                            st.last?.plan?.takeIf { it.isNotEmpty() } ?: st.list
                        else listOf(ref)
                        if (plan.isEmpty()) plan = listOf(ref)
                        shoppingReply(plan.take(7), c, st, if (plan.size == 1) titleOf(plan[0]) else "")
                    }
                    "timeq" -> timeReply(ref, c, st)
                    "compare" -> {
                        // Compares the current list when it has several items, else the last deck,
                        // taking at most three; fewer than two gives no answer.
                        val list = (if (st.list.size > 1) st.list else st.lastDeck).take(3)
                        if (list.size < 2) null else compareReply(list, c, st)
                    }
                    else -> null
                }
            }
        }
        if (act == "refine" && f.comparative.isEmpty() && !ChefBrain.hasContentSlot(f)) return null
        // Only "refine" merges the new turn's words. "another" and "similar" reuse the stored
        // constraints unchanged.
        var nc = ChefBrain.mergeConstraints(c, if (act == "refine") f else null, true, st.sticky)
        val base = SearchOpts(
            k = 6, focusId = ref, similar = act == "similar",
            simWeight = if (act == "similar") 0.9 else if (act == "refine" && nc.deltas.isNotEmpty()) 0.3 else 0.0)
        // "another" excludes everything already shown and has no focus, so the reference features
        // do not enter its scoring.
        val opts = if (act == "another") SearchOpts(k = 6, shown = st.shown.toSet(), shownPenalty = 2.0, exclude = st.shown) else base
        // A refine that only adds new content searches without a focus, so the new content alone
        // drives the results.
        val isContentRefine = act == "refine" && ChefBrain.hasContentSlot(f) && nc.deltas.isEmpty()
        val sr = search(nc, if (isContentRefine) SearchOpts(k = 6, simWeight = 0.0) else opts)
        val refFt = ref?.let { kb.feats[it] }
        val deltasLocal = nc.deltas
        val improved = if (act == "refine") improvedCount(sr, deltasLocal, refFt) else sr.results.size
        // If no result improves on the reference, the deltas are dropped rather than stored.
        // Otherwise they are turned into absolute limits for the next turn's state. This runs
        // after the search, so it only changes the constraints stored in meta and used for chips
        // and suggestions.
        nc = if (act == "refine" && deltasLocal.isNotEmpty() && improved <= 0) nc.copy(deltas = emptyList()) else bakeDeltas(nc, refFt)
        var intro: String?
        if (act == "similar") intro = if (ref != null) "More in the spirit of " + titleOf(ref) + ":" else "Similar picks:"
        else if (act == "another") intro = "Fresh ideas — none repeated from above:"
        else {
            val deltaNames = f.comparative.map { ChefBrain.deltaLabel(it) }
            val fresh = ChefBrain.describe(ChefBrain.mergeConstraints(Constraints(), f, false, null))
            if (deltaNames.isNotEmpty()) intro = deltaNames.joinToString(" & ") + " versions" + (if (ref != null) " of " + titleOf(ref) else "") + ":"
            else intro = "Updated" + (if (fresh.isNotEmpty()) " — $fresh" else "") + ":"
            if (deltasLocal.isNotEmpty() && improved == 0 && ref != null) {
                val verbs = deltasLocal.map {
                    mapOf("time" to "quick", "kcal" to (if (it.dir < 0) "light" else "hearty"), "difficulty" to (if (it.dir < 0) "easy" else "ambitious"),
                        "spicy" to (if (it.dir > 0) "spicy" else "mild"), "protein" to "high-protein", "cost" to "simple").getOrDefault(it.dim, it.dim)
                }
                // Builds the "already as quick as it gets" intro from the deltas. For example, a
                // quicker request with none improving reads "X is already about as quick as my
                // library gets".
                intro = titleOf(ref) + " is already about as " + verbs.joinToString(" and ") + " as my library gets — closest alternatives:"
            }
        }
        return deckReply(sr, nc, st, intro)
    }

    /**
     * Turns comparative deltas into filters relative to the reference. Quicker than a 40 min
     * recipe gives a cap of min(existing cap, max(10, ⌈32⌉)) = 32 min. Slower asks for at least
     * 1.2 × the reference, or 60 min without one. Later deltas on the same flavor replace earlier
     * ones.
     */
    private fun bakeDeltas(c: Constraints, ref: ChefKnowledge.RecipeFeatures?): Constraints {
        var out = c
        out.deltas.forEach { d ->
            when {
                d.dim == "time" && d.dir < 0 && ref?.minutes != null -> {
                    val cap = min(out.time?.max ?: Int.MAX_VALUE, max(10, ceil(ref.minutes * 0.8).toInt()))
                    out = out.copy(time = TimeLimit(cap, null, "≤ $cap min"))
                }
                d.dim == "time" && d.dir > 0 -> out = out.copy(time = TimeLimit(null, ref?.minutes?.let { (it * 1.2).roundToInt() } ?: 60, "slow"))
                d.dim == "kcal" && d.dir < 0 && "healthy" !in out.macros -> out = out.copy(macros = out.macros + "healthy")
                d.dim == "spicy" -> out = out.copy(flavor = out.flavor.filter { it.dim != "spicy" } + Dim("spicy", d.dir))
                d.dim == "protein" && d.dir > 0 && "high-protein" !in out.macros -> out = out.copy(macros = out.macros + "high-protein")
                d.dim == "difficulty" && d.dir < 0 -> out = out.copy(difficulty = 1)
                d.dim == "cost" && d.dir < 0 && "cheap" !in out.occasion -> out = out.copy(occasion = out.occasion + "cheap")
                d.dim in setOf("sweet", "salty", "fresh", "rich", "umami", "sour", "smoky") ->
                    out = out.copy(flavor = out.flavor.filter { it.dim != d.dim } + Dim(d.dim, d.dir))
            }
        }
        return out.copy(deltas = emptyList())
    }

    /**
     * Counts results that beat the reference by more than 0.05 on at least one requested delta,
     * using the same sign rule as `scoreOne`. A dimension `deltaFn` does not know counts as
     * improved, and with no reference or deltas every result counts.
     */
    private fun improvedCount(sr: SearchResult, deltas: List<Dim>, ref: ChefKnowledge.RecipeFeatures?): Int {
        if (ref == null || deltas.isEmpty()) return sr.results.size
        var n = 0
        for (s in sr.results) {
            for (d in deltas) {
                val raw = deltaFn(d.dim, s.ft, ref)
                if (raw != null) {
                    val v = if (d.dim in refMinus) (if (d.dir >= 0) -raw else raw) else (if (d.dir <= 0) -raw else raw)
                    if (!(v > 0.05)) continue
                }
                n++; break
            }
        }
        return n
    }

    private fun rewriteForLlm(f: Frame, st: BrainState): String? {
        // Produces text only when there is a session, the turn points at a recipe by pronoun,
        // ordinal, number, demonstrative or "same", and that recipe exists.
        if (!st.hasContext) return null
        if (!(f.refs.pronoun || f.refs.ordinal != null || f.refs.byNumber != null || f.refs.demonstr || f.refs.same)) return null
        val ref = (ChefBrain.resolveRef(f, st, kb) ?: st.focus) ?: return null
        if (kb.byId[ref] == null) return null
        return "About the recipe I suggested earlier — " + recipeBrief(ref) + "\n\nMy follow-up: " + f.raw.trim()
    }

    /** Ranked candidates for other screens (Cook Tonight, the dashboard), as cards with reasons, skipping [exclude]. */
    fun searchExcluding(c: Constraints, exclude: Collection<String>, k: Int = 6): List<DeckEntry> =
        toEntries(search(c, SearchOpts(k = k, exclude = exclude)), c)

    /** Teaches the on-device taste model from a user signal on a recipe. */
    fun signal(uid: String, kind: String) {
        // Unknown recipes and unknown signal kinds are ignored. Cook and save carry weight 0.5,
        // the others 0.3, with skip and dismiss as the negative examples.
        val r = kb.byId[uid] ?: return
        val ft = kb.feats[uid] ?: return
        val y = when (kind) { "cook", "love" -> 1; "skip", "dismiss" -> -1; "save", "open" -> 1; else -> return }
        kb.taste.update(r, ft, y, if (kind == "save" || kind == "cook") 0.5 else 0.3)
    }

    fun tonight(n: Int = 4, now: Calendar = Calendar.getInstance()): List<String> {
        val h = now.get(Calendar.HOUR_OF_DAY)
        val meal = when { h < 11 -> "breakfast"; h < 15 -> "lunch"; else -> "dinner" }
        // Uses the same hour cut-offs as `mealNow`, with a soft cap of 45 min at dinner and 30
        // otherwise. Recipes with unknown time are therefore not excluded.
        val maxMin = if (meal == "dinner") 45 else 30
        val sr = search(Constraints(meals = listOf(meal), time = TimeLimit(maxMin, null, "≤ $maxMin min", true)),
            SearchOpts(k = 12, min = 3))
        val doy = now.get(Calendar.DAY_OF_YEAR)
        val ids = sr.results.map { it.r.slug }
        if (ids.isEmpty()) return ids
        // Rotates the ranked list by day of year so the picks change daily. Example: 12 results on
        // day 123 start at index 3 and wrap around.
        val off = doy % ids.size
        return (ids.drop(off) + ids.take(off)).take(n)
    }

    fun mealNow(now: Calendar = Calendar.getInstance()): String {
        val h = now.get(Calendar.HOUR_OF_DAY)
        return if (h < 11) "breakfast" else if (h < 15) "lunch" else "dinner"
    }

    /**
     * Substitution, measurement or conversion, and kitchen-trouble questions; a match on any one
     * makes a fresh turn be passed on as "other-lane".
     */
    private val otherLane: List<Regex> = listOf(
        Regex("\\b(substitut\\w*|instead of|replace\\w*|replacement|swap|alternatives? (?:to|for)|stand[- ]in|can i use|what else can i use|what can i use (?:for|instead)|use .{1,30} instead)\\b"),
        Regex("\\d\\s*(?:cups?|tbsp|tsp|tablespoons?|teaspoons?|oz|ounces?|lbs?|pounds?|grams?|kg|ml|liters?|°|degrees?|fahrenheit|celsius)\\b|\\b(?:convert|how many (?:cups|tablespoons|teaspoons|grams|ounces|ml))\\b"),
        Regex("\\b(too (?:salty|sweet|spicy|bitter|dry|thick|thin|greasy|bland|sour)|burnt|burned|soggy|curdled|overcooked|undercooked|stuck to the pan|collapsed|sunken|(?:didn'?t|won'?t|not) (?:rise|set|thicken))\\b")
    )

    companion object {
        // Plan days are labelled from Monday by position, wrapping after seven.
        val WEEKDAYS = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }
}
