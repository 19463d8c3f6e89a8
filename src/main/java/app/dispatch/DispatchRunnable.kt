/*
 * Runs one deferred action whose kind number decides how the untyped target and payload are cast
 * and used; any other kind does nothing. Kind 1 loads an engine session for a normalized language
 * and publishes Ready or Failed through ChefEngine.setState. Kind 2 hands a state to each
 * listener, and kinds 3 and 4 forward sources or a reply to a listener's delegate. Kinds 9 to 11
 * scroll views or open a dropdown in two activities. A target or payload of the wrong type fails
 * at the cast.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.view.View
import app.assistant.ChefEngine
import app.assistant.ChefLang
import app.assistant.ChefRelease
import app.assistant.EngineException
import app.assistant.EngineListener
import app.assistant.EngineState
import app.assistant.Failed
import app.assistant.MainThreadListener
import app.assistant.Reply
import app.assistant.Ready
import app.assistant.Source
import com.torleria.nativeapp.databinding.ItemRecipeCostIngredientBinding as RecipeRowBinding
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity

// Runs one of several deferred actions, selected by kind, on the captured target and payload.

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val context = target as Context
                val language = payload as String
                ChefEngine.errorCodes
                try {
                    ChefRelease.LANGUAGES
                    val session = ChefEngine.load(context, ChefLang.normalizeLanguage(language))
                    ChefEngine.setState(Ready(session))
                } catch (e: EngineException) {
                    ChefEngine.setState(Failed(e.code))
                } catch (e: OutOfMemoryError) {
                    ChefEngine.setState(Failed("memory"))
                } catch (e: Throwable) {
                    ChefEngine.setState(Failed("engine-init"))
                }
            }

            2 -> {
                val callbacks = target as List<EngineListener>
                val state = payload as EngineState
                // Listeners run in list order, and an exception from one stops the rest.
                for (callback in callbacks) {
                    callback.invoke(state)
                }
            }

            3 -> {
                val listener = target as MainThreadListener
                listener.delegate.onSources(payload as List<Source>)
            }

            4 -> {
                val listener = target as MainThreadListener
                listener.delegate.onResult(payload as Reply)
            }

            9 -> {
                val owner = target as View
                val activity = payload as PizzaFinderActivity
                var top = owner.top
                var parent = owner.parent as? View
                // Adds each ancestor's top until resultsPanel is reached, which gives the owner's
                // offset inside resultsPanel. If resultsPanel is never found, the sum runs up to
                // the root.
                while (parent != null) {
                    if (parent == activity.binding.resultsPanel) break
                    top += parent.top
                    parent = parent.parent as? View
                }
                val scrollView = activity.binding.scrollView
                // Leaves a 12 dp margin: a top of 400 at density 2 gives 376, and negative results
                // clamp to 0.
                val y = top - activity.resources.displayMetrics.density * 12
                val targetY = y.toInt().let { if (it < 0) 0 else it }
                // Scrolls by the difference from the current position, so the view lands at x 0
                // and y targetY.
                scrollView.smoothScrollBy(0 - scrollView.scrollX, targetY - scrollView.scrollY)
            }

            10 -> {
                val view = target as MaterialAutoCompleteTextView
                val activity: Activity = payload as PizzaFinderActivity
                // Skips the dropdown if focus was lost or the activity is closing before this
                // runs.
                if (view.hasFocus() && !activity.isFinishing) view.showDropDown()
            }

            11 -> {
                val activity = target as RecipeCostActivity
                val rowBinding = payload as RecipeRowBinding
                // Scrolls to the row root's bottom edge, measured in its parent's coordinates.
                activity.binding.scrollView.smoothScrollTo(0, rowBinding.root.bottom)
            }
        }
    }
}
