package com.torleria.nativeapp.data

import com.torleria.nativeapp.ml.brain.ChefKnowledge
import com.torleria.nativeapp.ml.brain.ChefPlanner
import com.torleria.nativeapp.ml.brain.Constraints
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.IngRef
import java.util.Locale

/**
 * Cook Tonight feed: picks recipes from the catalog that fit the user's request and pantry.
 */
object ChefPicks {

    private const val CANDIDATES = 40

    // -------------------------------------------------------------------------------------
    // Feed entry points
    // -------------------------------------------------------------------------------------

    /**
     * Cook Tonight from a request: the planner's candidates for the request's constraints become
     * cards, kept within the time limit (and to pantry-only recipes when asked); recipes using
     * expiring items come first when expiry priority is on.
     */
    fun lorvaLin(
        planner: ChefPlanner,
        request: LorvaLinRequest,
        pantry: List<PantryItem>,
        limit: Int,
        exclude: Collection<String> = emptyList(),
    ): List<LorvaLinRecipe> {
        // Only the time limit, pantry-only flag and expiry priority are read from the normalized
        // copy. The planner's constraints come from the request as passed in.
        val req = request.normalized()
        // Built once per call, so each card's expiry check is a set lookup.
        val expiringLc = expiringNames(pantry)
        val candidates = planner.searchExcluding(request.toConstraints(pantry), exclude, CANDIDATES)
        // Cards under 1 minute are dropped along with those over maxMinutes. The sort is stable,
        // so expiring-first keeps the planner's order within each group. Limit applies last, so
        // fewer than limit cards can come back.
        return candidates
            .mapNotNull { cardFor(planner, it, expiringLc) }
            .filter { it.totalMinutes in 1..req.maxMinutes && (!req.pantryOnly || isPantryOnly(it)) }
            .let { if (req.expiryPriority) it.sortedByDescending { c -> c.usesExpiring } else it }
            .take(limit)
    }

    /**
     * Pantry-only tab: the pantry items become the required ingredients of the planner's search.
     */
    fun fromPantry(planner: ChefPlanner, pantry: List<PantryItem>, limit: Int): List<LorvaLinRecipe> {
        val refs = pantryRefs(pantry)
        // An empty pantry, or one whose names give no tokens, returns nothing rather than running
        // a search with no required ingredients.
        if (refs.isEmpty()) return emptyList()
        val expiringLc = expiringNames(pantry)
        val constraints = Constraints(have = refs)
        return planner.searchExcluding(constraints, emptyList(), CANDIDATES)
            .mapNotNull { cardFor(planner, it, expiringLc) }
            .take(limit)
    }

    // -------------------------------------------------------------------------------------
    // Card assembly
    // -------------------------------------------------------------------------------------

    private fun cardFor(planner: ChefPlanner, card: DeckEntry, expiringLc: Set<String>): LorvaLinRecipe? {
        // Candidates whose slug is missing from the catalog are skipped, not failed.
        val recipe = planner.kb.byId[card.uid] ?: return null
        val detail = recipe.recipe
        // The pantry count reason leads, followed by the planner's own reasons.
        val reasons = buildList {
            if (card.have.isNotEmpty()) add("Uses ${card.have.size} of your pantry items")
            addAll(card.why)
        }
        // Description joins the non-blank cuisine and category, e.g. "Italian · Pasta". It is
        // empty when both are blank. Expiring matches use the same trim and Locale.US lower-casing
        // as expiringNames.
        return LorvaLinRecipe(
            id = recipe.slug,
            title = recipe.displayTitle,
            description = listOfNotNull(detail.cuisine?.takeIf(String::isNotBlank), detail.category?.takeIf(String::isNotBlank))
                .joinToString(" · "),
            totalMinutes = recipe.minutes,
            difficulty = detail.difficulty?.takeIf(String::isNotBlank) ?: "Easy",
            servings = detail.servings,
            pantryIngredientsUsed = card.have,
            missingIngredients = card.missing,
            optionalSubstitutions = emptyList(),
            instructions = (detail.steps ?: emptyList()).map(String::trim).filter(String::isNotEmpty),
            matchReason = reasons.joinToString(" · "),
            expiringIngredientsUsed = card.have.filter { it.trim().lowercase(Locale.US) in expiringLc },
        )
    }

    // -------------------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------------------

    /** Trimmed, lower-cased names of the pantry items that expire soon. */
    private fun expiringNames(pantry: List<PantryItem>): Set<String> =
        LorvaLinRequest.expiringSoon(pantry).map { it.name.trim().lowercase(Locale.US) }.toSet()

    /**
     * Pantry items as ingredient references; items without tokens are dropped and duplicates
     * (by key) removed.
     */
    fun pantryRefs(pantry: List<PantryItem>): List<IngRef> =
        pantry
            .map { IngRef(ChefKnowledge.ingredientUnit(it.name).stems, it.name.trim()) }
            .filter { it.stems.isNotEmpty() }
            .distinctBy { it.key() }

    /**
     * A card needs at least one pantry item and nothing missing. A card with neither list filled
     * does not count.
     */
    fun isPantryOnly(card: LorvaLinRecipe): Boolean =
        card.pantryCount > 0 && card.missingCount == 0
}
