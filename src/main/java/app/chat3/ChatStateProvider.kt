/*
 * Supplies chat state on demand by kind: the sending flag, the latest recipe found in assistant
 * replies, or a new MessageAdapter over the activity's messages wired to ChatActions kinds 0
 * through 6. The recipe search walks messages from newest to oldest and skips user messages and
 * the notice message. It returns the first ParsedRecipe with ingredients, or null if none is
 * found.
 */
package app.chat3

import app.assistant.MarkdownUtil
import app.assistant.ParsedRecipe
import app.assistant.ToolRunner
import com.torleria.nativeapp.ui.chat.ChatActivity
import app.reminder.ArgFunction
import tokenizer.TokenizerUtils

class ChatStateProvider(val activity: ChatActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> activity.sending
        1 -> {
            val chat = activity
            var parsed: ParsedRecipe? = null
            val catalog = chat.app.getKitchenCatalog()
            for (j in chat.messages.size - 1 downTo 0) {
                val m = chat.messages[j]
                if (!m.isUser && m !== chat.noticeMessage) {
                    val source = m.said ?: m.text
                    // Text that carries the recipe marker is parsed directly, with m.said taking
                    // priority over m.text. If that parse has no ingredients, the catalog fallback
                    // below is tried for the same message.
                    if (MarkdownUtil.recipeMarker.containsMatchIn(source)) {
                        val result = TokenizerUtils.parseEntry(source)
                        if (result.ingredients.isNotEmpty()) {
                            parsed = result
                            break
                        }
                    }
                    // The catalog key is the first deck uid, else the brain focus, else the first
                    // recipe's slug or id.
                    val id = m.deck.firstOrNull()?.uid ?: m.brain?.focus ?: m.recipes.firstOrNull()?.let { it.slug ?: it.id }
                    if (id != null) {
                        val entry = catalog?.get(id)
                        if (entry != null) {
                            // Labels always come from the en strings, whatever the message
                            // language.
                            val ui = ToolRunner.localeStrings["en"] ?: ToolRunner.localeStrings.getValue("en")
                            val bold = listOf(
                                "**${ui.servingsLabel}${ui.boldEnd}** ",
                                " · **${ui.timeLabel}${ui.boldEnd}** "
                            )
                            val lines = buildList {
                                add("## ${entry.displayTitle.ifEmpty { entry.recipe.title ?: "" }}")
                                // When servings is zero or less, only the label remains on this
                                // line.
                                add("${bold[0]}${if (entry.recipe.servings > 0) entry.recipe.servings.toString() else ""}")
                                add("")
                                add("### ${ui.ingredientsLabel}")
                                entry.recipe.ingredients.orEmpty().forEach { ingredient ->
                                    val head = listOfNotNull(ingredient.amount, ingredient.unit, ingredient.name).filter { it.isNotEmpty() }.joinToString(" ")
                                    val line = head + if (!ingredient.notes.isNullOrEmpty()) ", ${ingredient.notes}" else ""
                                    if (line.isNotEmpty()) add("- $line")
                                }
                            }
                            // The built markdown goes through the same parser as reply text. An
                            // entry with no usable ingredients therefore lets the search continue
                            // to older messages.
                            val result = TokenizerUtils.parseEntry(lines.joinToString("\n"))
                            if (result.ingredients.isNotEmpty()) {
                                parsed = result
                                break
                            }
                        }
                    }
                }
            }
            parsed
        }
        else -> MessageAdapter(
            activity.messages,
            ChatActions(activity, 0),
            ChatActions(activity, 1),
            ChatActions(activity, 2),
            ChatActions(activity, 3),
            ChatActions(activity, 4),
            ChatActions(activity, 5),
            ChatActions(activity, 6),
            ArgFunction(1, activity)
        )
    }
}
