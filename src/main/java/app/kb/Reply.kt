/*
 * Reply payload: text, recipe cards, mode, origin tag and matched intent id.
 */
package app.kb

import com.torleria.nativeapp.data.Recipe

data class Reply(
    val text: String,
    val recipes: List<Recipe> = emptyList(),
    val mode: ReplyMode = ReplyMode.RECIPE,
    val source: String,
    val intent: String? = null,
)
