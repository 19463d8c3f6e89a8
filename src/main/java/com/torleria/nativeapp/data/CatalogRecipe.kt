package com.torleria.nativeapp.data

/** A parsed recipe with lazily computed display helpers for catalog filtering. */
data class CatalogRecipe(
    val recipe: Recipe,
    val slug: String,
    val displayTitle: String,
    val family: EnamelFamily,
) {
    /** Lowercased haystack for search across title, taxonomy, and ingredient names. */
    internal val searchText: String by lazy {
        // Null fields add an empty entry, and every value is followed by a space.
        buildString {
            append(displayTitle.lowercase()).append(' ')
            append((recipe.cuisine ?: "").lowercase()).append(' ')
            append((recipe.category ?: "").lowercase()).append(' ')
            recipe.tags?.forEach { append(it.lowercase()).append(' ') }
            recipe.ingredients?.forEach { append((it.name ?: "").lowercase()).append(' ') }
        }
    }

    /**
     * Recomputed on each read. For totalTime 0, prep 10 and cook 20, this gives 30.
     */
    val minutes: Int
        get() = if (recipe.totalTime > 0) recipe.totalTime else recipe.prepTime + recipe.cookTime

    val calories: Int? by lazy {
        // A string value takes its first digit run, for example "250 kcal" gives 250, and no
        // digits gives null.
        when (val c = recipe.nutrition?.get("calories")) {
            is Number -> c.toInt()
            else -> c?.toString()?.let { RE_INT.find(it)?.value?.toIntOrNull() }
        }
    }

    /** Numeric grams for a nutrition key, best-effort. */
    fun grams(key: String): Double? {
        val v = recipe.nutrition?.get(key) ?: return null
        if (v is Number) return v.toDouble()
        // "12.5g" gives 12.5. A run like "1.2.3" fails to parse and gives null.
        return RE_NUM.find(v.toString())?.value?.toDoubleOrNull()
    }

    /** The web detail page for this recipe. */
    val webUrl: String get() = "https://cookbook.example/recipes/$slug"

    private companion object {
        val RE_INT = Regex("\\d+")
        val RE_NUM = Regex("[\\d.]+")
    }
}
