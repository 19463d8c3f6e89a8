/*
 * Holds meal constraints as an immutable data class. Every field defaults to empty, blank or null,
 * so a no-argument instance carries nothing, and copy() can set one field at a time.
 */
package app.chat2

internal data class MealConstraints(
    val have: List<String> = emptyList(),
    val avoid: List<String> = emptyList(),
    val diet: List<String> = emptyList(),
    val macros: List<String> = emptyList(),
    val cuisine: List<Attribute.Cuisine> = emptyList(),
    val cuisineLabel: String = "",
    val meals: List<String> = emptyList(),
    val time: TimeLimit? = null,
    val servings: Int? = null,
    val flavor: List<String> = emptyList(),
    val methods: List<String> = emptyList(),
    val difficulty: Int? = null,
    val occasion: List<String> = emptyList(),
    val deltas: List<Delta> = emptyList(),
    val title: String = "",
)
