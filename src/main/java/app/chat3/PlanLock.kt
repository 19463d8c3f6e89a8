package app.chat3

/** A plan cut to the days the plan allows: [count] days stay locked of the [total] asked for. */
data class PlanLock(val count: Int, val total: Int)
