package app.assistant

/** Load state of the on-device engine; listeners get every change on the main thread. */
sealed class EngineState

/** Nothing is loaded yet. */
object IdleState : EngineState()

/** A load is running on the worker thread. */
object BusyState : EngineState()

/** Gets each engine state change. */
typealias EngineListener = (EngineState) -> Any?
