package app.assistant

// Names the engine's callers use for classes that stand here under another name.

typealias EngineException = EngineNotReadyException

typealias LoadInfo = LoadStats

typealias SamplingConfig = SamplingParams

typealias LibraryRecord = Entry

typealias TokenCache = ResultCache

typealias ActionInfo = GenerationOptions

typealias Chunk = Piece
