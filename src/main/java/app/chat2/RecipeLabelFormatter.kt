/*
 * Works as a function that turns a recipe uid into one display value chosen by kind. Kinds 0
 * through 5 each look the uid up in the owner's catalog recipes or stats. Any other kind builds a
 * numbered card label. Missing values show a dash, except kind 5, which shows "0".
 */
package app.chat2

import app.util.CharUtils

internal class RecipeLabelFormatter(
    val owner: RecipeChatEngine,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * Kinds 0 to 5 cast uid to String; any other kind casts it to NumberedRecipe. A mismatched
     * argument throws ClassCastException.
     */
    override fun invoke(uid: Any?): Any? = when (kind) {
        0 -> owner.catalog.recipes[uid as String]?.recipe?.cuisine ?: "—"
        // Passes null to formatMinutes when either the stats or minCount is missing.
        1 -> RecipeChatEngine.formatMinutes(owner.catalog.stats[uid as String]?.minCount?.toInt())
        // toInt truncates, so a value of 512.7 shows as "512 kcal".
        2 -> { val kcal = owner.catalog.stats[uid as String]?.maxCount; if (kcal != null) "${kcal.toInt()} kcal" else "—" }
        3 -> owner.catalog.stats[uid as String]?.lowerBound?.let { "${CharUtils.formatDecimal(it.toDouble())} g" } ?: "—"
        4 -> owner.catalog.recipes[uid as String]?.recipe?.difficulty ?: "—"
        5 -> (owner.catalog.stats[uid as String]?.rank ?: 0).toString()
        else -> {
            val card = uid as NumberedRecipe
            val rd = owner.catalog.recipes[card.uid]
            // "Title (cuisine, minutes, kcal)" when the recipe is known, else the bare uid
            val label = if (rd != null) {
                val st = owner.catalog.stats[card.uid]
                "${rd.displayTitle} (${listOfNotNull(rd.recipe.cuisine, st?.minCount?.let { RecipeChatEngine.formatMinutes(it.toInt()) }, st?.maxCount?.let { "${it.toInt()} kcal" }).joinToString(", ")})"
            } else card.uid
            "${card.position}. $label"
        }
    }
}
