/*
 * Forwards every ConstraintsState that a collected flow emits to the listener, paired with the
 * WorkSpec fixed at construction, so each callback identifies which WorkSpec its state belongs to.
 */
package app.constraints

class ConstraintsEmitter : kotlinx.coroutines.flow.FlowCollector<androidx.work.impl.constraints.ConstraintsState> {
    private val listener: androidx.work.impl.constraints.OnConstraintsStateChangedListener
    private val candidate: androidx.work.impl.model.WorkSpec

    public constructor(listener: androidx.work.impl.constraints.OnConstraintsStateChangedListener, candidate: androidx.work.impl.model.WorkSpec) : super() {
        this.listener = listener
        this.candidate = candidate
    }

    public override suspend fun emit(value: androidx.work.impl.constraints.ConstraintsState) {
        listener.onConstraintsStateChanged(candidate, value)
    }
}
