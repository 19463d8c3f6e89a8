package app.assistant

/** Load failed with an error code. */
data class Failed(val code: String) : EngineState()
