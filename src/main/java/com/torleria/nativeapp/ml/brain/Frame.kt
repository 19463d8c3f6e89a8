/*
 * Holds mutable state gathered for one input: raw and q are fixed at construction, list fields
 * start empty and are filled in place, and other fields keep their defaults until assigned.
 */
package com.torleria.nativeapp.ml.brain

class Frame(
    val raw: String,
    val q: String,
) {
    var act: String? = null

    val have = ArrayList<IngRef>()
    val avoid = ArrayList<IngRef>()
    val diet = ArrayList<String>()
    val macros = ArrayList<String>()
    val cuisine = ArrayList<String>()
    var cuisineLabel: String = ""
    val meals = ArrayList<String>()
    val flavor = ArrayList<Dim>()
    val methods = ArrayList<String>()
    val occasion = ArrayList<String>()

    var time: TimeLimit? = null
    val comparative = ArrayList<Dim>()
    /**
     * Null until assigned, so readers must check for null before use.
     */
    var difficulty: Int? = null
    var servings: Int? = null

    var sticky: Boolean = false
    var titleHint: String = ""
    var refs: Refs = Refs()
    var acts: List<Act> = emptyList()
    var tokens: Int = 0
    var question: Boolean = false
    var newSearch: Boolean = false
}
