/*
 * Collects the tracker's constraint-state flow for one WorkSpec in a coroutine on a new scope over
 * the given dispatcher. Each state goes to the listener until the flow ends or the returned Job is
 * cancelled.
 */
package app.constraints

import app.work.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val TAG: kotlin.String = Logger.tagWithPrefix("WorkConstraintsTracker")

public fun androidx.work.impl.constraints.WorkConstraintsTracker.trackConstraints(candidate: androidx.work.impl.model.WorkSpec, dispatcher: kotlinx.coroutines.CoroutineDispatcher, listener: androidx.work.impl.constraints.OnConstraintsStateChangedListener): kotlinx.coroutines.Job {
    val scope: kotlinx.coroutines.CoroutineScope = CoroutineScope(dispatcher)
    return scope.launch {
        track(candidate).collect(ConstraintsEmitter(listener, candidate))
    }
}
