package app.dashboard

import app.common.CharUtils

/** A request to open recipes matching a cuisine or query. */
data class RecipeQuery(val cuisine: String? = null, val query: String? = null) : CharUtils() {
    /**
     * With neither field set this prints "Recipes(cuisine=null, query=null)".
     */
    override fun toString(): String = "Recipes(cuisine=$cuisine, query=$query)"
}
