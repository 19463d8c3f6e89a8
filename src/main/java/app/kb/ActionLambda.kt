/*
 * Bundles several small callbacks into one function object: kind picks the branch, target holds
 * the value that branch works on, and arg is the input passed on each call. Kinds 0 and 3 take a
 * MatchResult and return replacement text, 1 returns a Boolean, 4 returns a count, and 2, 5 and 6
 * act on their target. Any other kind turns arg into text. A target or arg of the wrong type for
 * its kind fails with a cast exception.
 */
package app.kb

import app.assistant.MarkdownUtil
import app.assistant.Source
import com.torleria.nativeapp.ml.brain.Dim as Adjustment
import com.torleria.nativeapp.ml.brain.Frame as RecipeDraft
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.SubstitutionActivity

class ActionLambda(
    val kind: Int,
    val target: Any?,
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> {
                val mapping = target as Map<String, String>
                val match = arg as MatchResult
                // An unmapped key comes back as {key}, so a template such as "Hi {name}" with no
                // name entry keeps its placeholder.
                mapping[match.groupValues[1]] ?: "{${match.groupValues[1]}}"
            }

            3 -> {
                val sources = target as LinkedHashMap<String, Source>
                val match = arg as MatchResult
                val label = match.groupValues[1]
                val source = sources[label]
                // A label that is missing from sources, or whose source has an empty url, comes
                // back as the bare label with no link.
                if (source != null && source.url.isNotEmpty()) {
                    "[$label](${MarkdownUtil.formatUrl(source.url)})"
                } else {
                    label
                }
            }

            1 -> {
                val draft = target as RecipeDraft
                val adjustment = arg as Adjustment
                // True when any entry in the draft's comparative list has the same dim as the
                // adjustment.
                draft.comparative.any { it.dim == adjustment.dim }
            }

            2 -> {
                val onPick = target as (String) -> Any?
                val prompt = arg as String
                onPick(prompt) as CharSequence
            }

            4 -> {
                val activity = target as PizzaMakerActivity
                val id = arg as String
                activity.build.pieces.count { it.id == id }
            }

            5 -> {
                val activity = target as FlavorPairingActivity
                val name = arg as String
                val ingredients = target.selectedIngredients
                // At most three ingredients are kept and a repeated name is ignored. When nothing
                // is added, the chips and pairings are not refreshed.
                if (ingredients.size < 3 && !ingredients.contains(name)) {
                    ingredients.add(name)
                    activity.renderSelectedChips()
                    activity.loadPairings()
                }
                Unit
            }

            6 -> {
                val activity = target as SubstitutionActivity
                val name = arg as String
                activity.binding.inputField.setText(name)
                // Moves the cursor to the end of the inserted name before the search runs.
                activity.binding.inputField.setSelection(name.length)
                activity.search()
            }

            else -> if (arg === target) "(this Collection)" else arg.toString()
        }
}
