package app.constraints

/**
 * Relays each WorkStatus from the collected flow to the listener, paired with the candidate this
 * collector was made for.
 */
class ConstraintsEmitter : kotlinx.coroutines.flow.FlowCollector<WorkStatus> {
    private val listener: app.constraints.CourseSpec
    private val candidate: app.pizza.json.Candidate

    public constructor(listener: app.constraints.CourseSpec, candidate: app.pizza.json.Candidate) : super() {
        this.listener = listener
        this.candidate = candidate
    }

    public override suspend fun emit(value: WorkStatus) {
        listener.onStatusChanged(candidate, value)
    }
}
