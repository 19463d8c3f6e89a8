package app.dashboard

import app.common.CharUtils

/** A request to open a specific recipe. */
data class RecipeSlug(val slug: String) : CharUtils() {
    /**
     * The slug is printed as is, e.g. "Recipe(slug=x)".
     */
    override fun toString(): String = "Recipe(slug=$slug)"
}
