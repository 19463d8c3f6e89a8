/*
 * Implements several chat screen callbacks in one function class: kind picks the branch, and the
 * argument is cast to the type that branch expects, so a wrong pairing throws ClassCastException.
 * The branches look up the catalog, open a recipe's detail screen, send a follow-up, report a
 * reply, send a fixed prompt, run timer or link actions, open links and show engine status. Any
 * other kind formats a string resource as a bullet line. An instance holds nothing besides the
 * activity and kind.
 */
package app.chat3

import android.content.Intent
import android.widget.Toast
import app.assistant.BusyState
import app.assistant.ChefRelease
import app.assistant.EngineState
import app.assistant.Failed
import app.assistant.IdleState
import app.assistant.Ready
import app.recipe.ChatMode
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ml.brain.Followup
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import com.torleria.nativeapp.ui.showAiReportDialog
import com.torleria.nativeapp.ui.chat.ChatActivity
import java.util.Locale
import kotlin.math.roundToInt

class ChatActions(val activity: ChatActivity, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = when (kind) {
        // Returns null when the catalog is not loaded; otherwise it returns whatever the catalog's
        // get gives for the key.
        0 -> activity.app.getKitchenCatalog()?.get(o as String)
        1 -> {
            val recipe = o as CatalogRecipe
            // The brain learns of the open from the detail screen (RecordRecipeOpenAction), once.
            val intent = Intent(activity, RecipeDetailActivity::class.java)
            intent.putExtra("recipe_id", recipe.slug)
            activity.startActivity(intent)
            Unit
        }
        2 -> {
            val text = (o as Followup).q
            // Blank follow-ups, and taps while a send is in flight, are dropped. The mode switch
            // and the composer text are set before sendMessage is called with null.
            if (!text.isBlank() && !activity.sending) {
                activity.setMode(ChatMode.CHEF, false)
                activity.binding.composer.setText(text)
                activity.sendMessage(null)
            }
            Unit
        }
        3 -> {
            val text = (o as ChatMessage).text
            // Single-line, whitespace-collapsed title of at most 80 characters
            val title = Regex("\\s+").replace(text.trim(), " ").take(80)
            // The hash covers the untrimmed original text, while the title is only the cleaned
            // preview.
            showAiReportDialog(activity, activity.app.getChatApi(), "chef_chat", title, sha256Hex(text))
            Unit
        }
        4 -> {
            o as ChatMessage
            activity.sendMessage(activity.getString(2131820629))
            Unit
        }
        5 -> {
            val action = o as ChatAction
            if (action.kind == "timer") {
                // Converts minutes to whole seconds and clamps the result to between one second
                // and one day, so 2.5 becomes 150, 0.001 becomes 1 and 2000 becomes 86400.
                val seconds = (action.minutes * 60).roundToInt().coerceIn(1, 86400)
                val intent = Intent("android.intent.action.SET_TIMER")
                    .putExtra("android.intent.extra.alarm.LENGTH", seconds)
                    .putExtra("android.intent.extra.alarm.SKIP_UI", false)
                val label = action.label
                if (label != null) {
                    intent.putExtra("android.intent.extra.alarm.MESSAGE", label)
                }
                // When no app handles the timer intent, startActivity throws. Any Throwable here
                // shows a short toast instead of crashing.
                try {
                    activity.startActivity(intent)
                } catch (e: Throwable) {
                    Toast.makeText(activity, 2131820663, Toast.LENGTH_SHORT).show()
                }
            } else if (action.kind == "link") {
                val url = action.url
                // A link action without a URL does nothing, and so does any action kind other than
                // timer or link.
                if (url != null) {
                    activity.openLink(url)
                }
            }
            Unit
        }
        6 -> {
            activity.openLink(o as String)
            Unit
        }
        7 -> {
            val state = o as EngineState
            // Leaves the views alone once the activity is destroyed.
            if (!activity.isDestroyed) {
                val res = when (state) {
                    IdleState -> 2131820653
                    BusyState -> 2131820654
                    is Ready -> 2131820656
                    is Failed -> when (state.code) {
                        "unsupported" -> 2131820657
                        "memory" -> 2131820655
                        else -> 2131820652
                    }
                }
                val text = activity.getString(res)
                val failed = state is Failed
                // Add a hint line when the current language is not among the supported ones
                val addHint = !failed && !ChefRelease.LANGUAGES.contains(activity.languageCode().lowercase(Locale.ROOT))
                activity.binding.statusText.text = if (addHint) text + "\n" + activity.getString(2131820651) else text
                // Only failures other than unsupported make the status text clickable and
                // focusable. Every other state sets both back to false.
                val clickable = state is Failed && state.code != "unsupported"
                activity.binding.statusText.isClickable = clickable
                activity.binding.statusText.isFocusable = clickable
            }
            Unit
        }
        else -> "• " + activity.getString(o as Int)
    }
}
