package app.assistant

/** Engine loaded; [stats] describes the load. */
data class Ready(val stats: LoadStats) : EngineState()
