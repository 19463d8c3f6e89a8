package app.constraints

import app.work.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val TAG: kotlin.String = Logger.tagWithPrefix("WorkConstraintsTracker")

public fun app.merge.MergeQueue.trackConstraints(candidate: app.pizza.json.Candidate, dispatcher: kotlinx.coroutines.CoroutineDispatcher, listener: app.constraints.CourseSpec): kotlinx.coroutines.Job {
    // Each call gets its own scope; cancelling the returned Job stops the collection, and no
    // further status reaches the listener.
    val scope: kotlinx.coroutines.CoroutineScope = CoroutineScope(dispatcher)
    return scope.launch {
        track(candidate).collect(ConstraintsEmitter(listener, candidate))
    }
}
