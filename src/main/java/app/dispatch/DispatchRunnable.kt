package app.dispatch

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import app.assistant.ChefEngine
import app.assistant.ChefRelease
import app.assistant.EngineException
import app.assistant.EngineState
import app.assistant.Failed
import app.assistant.MainThreadListener
import app.assistant.Reply
import app.assistant.Ready
import app.databinding.RecipeRowBinding
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity
import java.util.UUID

// Runs one of several deferred actions, selected by kind, on the captured target and payload.

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {
    /**
     * Each kind expects its own target and payload types, and a mismatched pair throws
     * ClassCastException at the cast.
     */
    override fun run() {
        when (kind) {
            0 -> (target as ChatRequest).applyTypeface(payload as Typeface)

            1 -> {
                val context = target as Context
                val modelPath = payload as String
                ChefEngine.errorCodes
                try {
                    ChefRelease.LANGUAGES
                    val session = ChefEngine.load(context, U0.f_2.H(modelPath))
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
                val callbacks = target as List<l3.l_2>
                val state = payload as EngineState
                for (callback in callbacks) {
                    callback.invoke(state)
                }
            }

            3 -> {
                val listener = target as MainThreadListener
                listener.session.onTokens(payload as List<String>)
            }

            4 -> {
                val listener = target as MainThreadListener
                listener.session.onResult(payload as Reply)
            }

            5 -> {
                val hub = target as M0.e_2
                val update = payload as U0.j_2
                // The listeners are walked while holding hub.k.
                synchronized(hub.k) {
                    for (listener in hub.j) listener.d(update, false)
                }
            }

            6 -> {
                val scheduler = target as N0.d_2
                val task = payload as M0.k_2
                scheduler.b.g(task, 3)
            }

            7 -> {
                val publishers = target as List<R0.b_2>
                val event = payload as S0.g_2
                for (publisher in publishers) publisher.a(event.e)
            }

            8 -> {
                val manager = target as M0.t_2
                val id = (payload as UUID).toString()
                V0.f_2.a(manager, id)
            }

            9 -> {
                val owner = target as View
                val activity = payload as PizzaFinderActivity
                val countries = PizzaFinderActivity.cachedCountries
                var top = owner.top
                var parent = owner.parent as? View
                // This sums the top offsets up the parent chain until resultsPanel, so top is
                // relative to that panel. For example, owner.top 40 inside a parent at 100 gives
                // 140.
                while (parent != null) {
                    if (parent == activity.binding.resultsPanel) break
                    top += parent.top
                    parent = parent.parent as? View
                }
                val scrollView = activity.binding.scrollView
                // This leaves a 12dp margin above the row. At density 2.0, a top of 140 gives 116,
                // and a negative result is clamped to 0.
                val y = top - activity.resources.displayMetrics.density * 12
                val targetY = y.toInt().let { if (it < 0) 0 else it }
                // The arguments are deltas from the current scroll: x returns to 0 and y moves to
                // targetY.
                scrollView.u(0 - scrollView.scrollX, targetY - scrollView.scrollY, false)
            }

            10 -> {
                val view = target as MaterialAutoCompleteTextView
                val activity: Activity = payload as PizzaFinderActivity
                val countries = PizzaFinderActivity.cachedCountries
                // Because this runs later, focus and the activity's finishing state are checked
                // again before showing the dropdown.
                if (view.hasFocus() && !activity.isFinishing) view.showDropDown()
            }

            11 -> {
                val activity = target as RecipeCostActivity
                val rowBinding = payload as RecipeRowBinding
                activity.binding.scrollView.smoothScrollTo(0, rowBinding.root.bottom)
            }

            12 -> {
                val iterator = target as l0.s_2
                val handler = payload as c.H_2
                c.m_2.u
                iterator.c_3.a(c.g_2(handler, iterator))
            }

            13 -> {
                val executor = target as V0.i
                val task = payload as Runnable
                try {
                    task.run()
                } finally {
                    executor.d()
                }
            }

            14 -> (target as u3.f_2).v(payload as v3.c_2)

            else -> {
                // Unlike kind 13, the task is the target here and the executor is the payload.
                val task = target as Runnable
                val executor = payload as V0.i
                try {
                    task.run()
                } finally {
                    executor.d()
                }
            }
        }
    }
}
